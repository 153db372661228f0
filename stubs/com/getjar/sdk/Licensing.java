package com.getjar.sdk;

import com.getjar.sdk.listener.IsUnmanagedProductLicensedListener;

/** Stand-in for the GetJar licence service: it always answers that the product is not licensed. */
public final class Licensing implements Runnable {
    private final GetJarContext context;
    private String productId;
    private IsUnmanagedProductLicensedListener listener;

    public Licensing(GetJarContext context) {
        this.context = context;
    }

    public void isUnmanagedProductLicensedAsync(String productId, IsUnmanagedProductLicensedListener listener) {
        this.productId = productId;
        this.listener = listener;
        context.main.post(this);
    }

    @Override
    public void run() {
        listener.isUnmanagedProductLicensedEvent(productId, Boolean.FALSE);
    }
}
