package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

/**
 * Stand-in for the GetJar SDK (a rewards, sign-in and licensing service that can't be had here):
 * the context only keeps what the app hands in; the SDK's pages and services answer as described
 * in each class.
 */
public final class GetJarManager {
    public static GetJarContext createContext(String appId, String token, Context context,
            ResultReceiver receiver) throws InterruptedException {
        return new GetJarContext(appId, token, context, receiver);
    }
}
