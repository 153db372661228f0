package dialog.lib;

/** Text helpers. */
public final class StringUtils {
    /** Null, empty or only whitespace. */
    public static boolean isBlank(String s) {
        // trim removes every character up to the space, so a string of tabs or newlines is blank
        // too.
        return s == null || s.trim().length() == 0;
    }
}
