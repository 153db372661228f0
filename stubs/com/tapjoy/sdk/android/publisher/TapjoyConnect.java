package com.tapjoy.sdk.android.publisher;

import android.content.Context;

/**
 * Stand-in for the Tapjoy connect class (an ad offer service that can't be had here): it connects,
 * gives the connection and shows the offers, which never arrive.
 */
public final class TapjoyConnect {
    private static TapjoyConnect instance;
    public final String appId;
    public final String secretKey;

    private TapjoyConnect(String appId, String secretKey) {
        this.appId = appId;
        this.secretKey = secretKey;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(appId, secretKey);
        Logger.logInfo("TapjoyConnect", "connect " + appId);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public static void showOffers() {
        Logger.logInfo("TapjoyConnect", "showOffers");
    }
}
