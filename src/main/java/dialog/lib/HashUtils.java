package dialog.lib;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The library's signature hash: lower-case hex MD5 of the text's UTF-8 bytes. */
public final class HashUtils {
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Writes two hex digits per byte, high nibble first, keeping leading zeros: byte
                // 0x0A gives "0a". The result is always 32 characters.
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
