package com.getjar.sdk.rewards;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the GetJar SDK's service, a manifest component the app enables and disables. */
public class GetJarService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
