package com.evrotia.goscreenlock.theme.living.getjar.util;

import android.util.Log;

public final class Logger {
    public static void logError(Throwable t) {
        Log.e("GoLockerTheme", String.valueOf(t), t);
    }
}
