package com.google.ads;

import android.app.Activity;

/** Stand-in for the legacy AdMob interstitial (ads can't be had here): the ad never arrives. */
public class f {
    private c listener;

    public f(Activity activity, String adUnitId) {
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void a(AdRequest request) {
    }

    public void b() {
        listener = null;
    }
}
