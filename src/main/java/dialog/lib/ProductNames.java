package dialog.lib;

import java.util.Locale;

/** The form in which product names are stored and looked up: trimmed and lower-case, "" for none. */
public final class ProductNames {
    public static String normalize(String name) {
        // The English locale keeps case folding stable: "TITLE" becomes "title" even under a
        // Turkish default locale.
        return name == null ? "" : name.trim().toLowerCase(Locale.ENGLISH);
    }
}
