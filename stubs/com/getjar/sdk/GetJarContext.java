package com.getjar.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/** Stand-in for the GetJar SDK's context: the app's ids, its context and its result receiver. */
public final class GetJarContext {
    final String appId;
    final String token;
    final Context context;
    final ResultReceiver receiver;
    final Handler main = new Handler(Looper.getMainLooper());

    GetJarContext(String appId, String token, Context context, ResultReceiver receiver) {
        this.appId = appId;
        this.token = token;
        this.context = context;
        this.receiver = receiver;
    }
}
