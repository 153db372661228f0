package dialog.lib;

import android.content.SharedPreferences;

/** Writes preference changes at once, so a read right after sees them. */
public final class PrefsUtils {
    public static void save(SharedPreferences.Editor editor) {
        // commit writes to disk before it returns, so the change survives a process that ends
        // right after.
        editor.commit();
    }
}
