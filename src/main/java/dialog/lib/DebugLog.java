/*
 * Sends log lines to Android's Log under one fixed tag, but only while a process-wide flag set
 * through setDebugEnabled is on; with the flag off, which is the default, every method does
 * nothing and the int-returning ones return 0. The overloads taking a Throwable need both the
 * message and the throwable to be non-null. The error, warning and unhandled variants also pass
 * the throwable to reportError, which turns it into an analytics event.
 */
package dialog.lib;

import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mp.Analytics;

public final class DebugLog {

    /**
     * Static and starts false, so nothing is logged or reported anywhere in the process until
     * setDebugEnabled(true) is called.
     */
    private static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean enabled) {
        DebugLog.debugEnabled = enabled;
    }

    public static int logDebug(final String message) {
        // The result is whatever Log.d returns when it writes; 0 means the call was skipped
        // because logging is off or the message is null.
        if (debugEnabled && message != null)
            return Log.d("FortumoInApp", message);
        return 0;
    }

    public static int logDebug(final String message, final Throwable throwable) {
        if (debugEnabled && message != null && throwable != null)
            return Log.d("FortumoInApp", message, throwable);
        return 0;
    }

    public static int logError(final String message) {
        if (debugEnabled && message != null)
            return Log.e("FortumoInApp", message);
        return 0;
    }

    public static int logError(final String message, final Throwable throwable) {
        if (debugEnabled && message != null && throwable != null) {
            // The analytics report is sent under the same conditions as the log line, so turning
            // logging off also turns reporting off.
            reportError(throwable);
            return Log.e("FortumoInApp", message, throwable);
        }
        return 0;
    }

    public static int logWarning(final String message) {
        if (debugEnabled && message != null)
            return Log.w("FortumoInApp", message);
        return 0;
    }

    public static int logWarning(final String message, final Throwable throwable) {
        if (debugEnabled && message != null && throwable != null) {
            reportError(throwable);
            return Log.w("FortumoInApp", message, throwable);
        }
        return 0;
    }

    public static void logUnhandled(Throwable e) {
        if (debugEnabled && e != null) {
            Log.e("FortumoInApp", "Something seems to have gone horribly wrong.", e);
            reportError(e);
        }
    }

    /**
     * Puts the throwable's message, which may be null, and its whole stack trace rendered by
     * Arrays.toString into a two-entry map, and logs it as an "Unhandled error" event even when
     * the caller is logWarning.
     */
    private static void reportError(Throwable e) {
        Map<String, String> errorInfo = new HashMap();
        errorInfo.put("Error message", e.getMessage());
        errorInfo.put("Error stacktrace", Arrays.toString(e.getStackTrace()));
        Analytics.logEvent("Unhandled error", errorInfo);
    }

}
