package com.google.ads;

import android.app.Activity;

/** Stand-in for the legacy AdMob interstitial (ads can't be had here): the ad never arrives. */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This ignores the request and never calls the listener, unlike AdMob, which answers with
     * onReceiveAd or onFailedToReceiveAd.
     */
    public void loadAd(AdRequest request) {
    }

    public void stopLoading() {
        listener = null;
    }
}
