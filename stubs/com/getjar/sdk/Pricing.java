package com.getjar.sdk;

/** Stand-in for the GetJar SDK's price request. */
public final class Pricing {
    final int basePrice;

    public Pricing(int basePrice) {
        this.basePrice = basePrice;
    }
}
