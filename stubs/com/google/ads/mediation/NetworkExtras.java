package com.google.ads.mediation;

/*
 * Stand-in for the ads SDK's network-extras marker, which the adapter's extras (mediation.a.a)
 * implement.
 */

public interface NetworkExtras {
}
