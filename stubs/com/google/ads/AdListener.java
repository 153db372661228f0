package com.google.ads;

/**
 * Stand-in for the legacy AdMob ad listener.
 */
public interface AdListener {
    void onReceiveAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}
