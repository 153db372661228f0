package com.getjar.sdk.utilities;

/** Stand-in for the GetJar SDK's string helper. */
public final class StringUtility {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
