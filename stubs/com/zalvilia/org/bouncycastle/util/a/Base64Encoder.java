package com.zalvilia.org.bouncycastle.util.a;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle library (the encoders that its Base64 and
 * Hex classes use): written from those callers.
 */

import java.io.IOException;
import java.io.OutputStream;

/** Base64 with padding, through the platform's codec. */
class Base64Encoder implements Encoder {
    @Override
    public int encode(byte[] data, int length, OutputStream out) throws IOException {
        byte[] encoded = android.util.Base64.encode(data, 0, length, android.util.Base64.NO_WRAP);
        out.write(encoded);
        return encoded.length;
    }

    @Override
    public int decode(String str, OutputStream out) throws IOException {
        byte[] decoded = android.util.Base64.decode(str, android.util.Base64.DEFAULT);
        out.write(decoded);
        return decoded.length;
    }
}
