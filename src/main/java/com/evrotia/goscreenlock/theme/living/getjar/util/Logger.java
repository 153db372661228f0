package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.util.Log;

/** The theme's log: messages reach logcat while enabled (the debug setting); errors always do. */
public final class Logger {
    /**
     * Public and static, so one setting turns logging on or off for every caller.
     */
    public static boolean enabled = false;

    /**
     * Same as info: both write at info level.
     */
    public static void log(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void logError(Throwable t) {
        // Not checked against enabled and always uses the tag GoLockerTheme. String.valueOf keeps
        // a null throwable from failing.
        Log.e("GoLockerTheme", String.valueOf(t), t);
    }
}
