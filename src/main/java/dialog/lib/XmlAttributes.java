package dialog.lib;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/** Typed attributes of the current XML element: a missing, empty or unreadable value gives the default. */
public final class XmlAttributes {
    public static boolean getBooleanAttribute(XmlPullParser parser, String name, boolean def) {
        String value = parser.getAttributeValue(null, name);
        // Any value but "true" in any case reads as false, not as the default.
        return value == null || value.length() == 0 ? def : Boolean.parseBoolean(value);
    }

    public static int getIntAttribute(XmlPullParser parser, String name, int def) {
        // The cast keeps the low 32 bits, so a value outside int range wraps; it does not give the
        // default.
        return (int) getLongAttribute(parser, name, def);
    }

    public static long getLongAttribute(XmlPullParser parser, String name, long def) {
        try {
            // A missing attribute throws NullPointerException and bad digits throw
            // NumberFormatException; the catch turns both into the default.
            return Long.parseLong(parser.getAttributeValue(null, name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** From a start tag, moves on to its own end tag, past any nested elements. */
    public static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        // A truncated document ends the loop at END_DOCUMENT, so it does not spin.
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                return;
            }
        }
    }
}
