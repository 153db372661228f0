package com.google.ads;

/** Stand-in for the legacy AdMob ad request. */
public class AdRequest {
}
