/*
 * Has the same static method shapes as DebugLog's logging calls, but every method ignores its
 * arguments and returns 0, so calls routed here produce no output.
 */
package dialog.lib;

public final class NoOpLogger {

    public static int logDebug(final String message) {
        return 0;
    }

    public static int logError(final String message) {
        return 0;
    }

    public static int logDebug(final String message, final Throwable throwable) {
        return 0;
    }

    public static int logWarning(final String message) {
        return 0;
    }

    public static int logError(final String message, final Throwable throwable) {
        return 0;
    }

}
