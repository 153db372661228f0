package com.getjar.sdk.data.metadata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the GetJar SDK's package monitor, a manifest component the app enables and disables. */
public class PackageMonitor extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
