package com.tapjoy.sdk.android.publisher;

import android.content.Context;

/**
 * Stand-in for the Tapjoy connect class (an ad offer service that can't be had here): a(Context,
 * appId, secretKey) connects, a() gives the connection, b() shows the offers, which never arrive.
 */
public final class h {
    private static h instance;
    public final String appId;
    public final String secretKey;

    private h(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }

    public static void a(Context context, String appId, String secretKey) {
        instance = new h(appId, secretKey);
        Logger.logInfo("TapjoyConnect", "connect " + appId);
    }

    public static h a() {
        return instance;
    }

    public static void b() {
        Logger.logInfo("TapjoyConnect", "showOffers");
    }
}
