package com.getjar.sdk.listener;

/** Stand-in for the GetJar SDK's licence-check listener. */
public interface IsUnmanagedProductLicensedListener {
    void isUnmanagedProductLicensedEvent(String productId, Boolean isLicensed);
}
