package com.getjar.sdk;

/** Stand-in for the GetJar SDK's licence types. */
public final class License {
    public enum LicenseScope { USER }
}
