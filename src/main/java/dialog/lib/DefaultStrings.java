package dialog.lib;

import java.io.InputStream;

/** The built-in English strings, for keys that a downloaded translation lacks. */
final class DefaultStrings {
    static String get(String name) {
        // Opened afresh on each lookup. A missing resource gives null for every key.
        InputStream in = ResourceLoader.class.getResourceAsStream("/fortumo_res/values-en/strings.xml");
        return in == null ? null : ResourceLoader.findStringInXml(in, name);
    }
}
