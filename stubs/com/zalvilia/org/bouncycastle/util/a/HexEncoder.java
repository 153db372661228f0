package com.zalvilia.org.bouncycastle.util.a;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle library (the encoders that its Base64 and
 * Hex classes use): written from those callers.
 */

import java.io.IOException;
import java.io.OutputStream;

/** Two lower-case hex digits a byte; decoding skips white space. */
class HexEncoder implements Encoder {
    private static final String DIGITS = "0123456789abcdef";

    @Override
    public int encode(byte[] data, int length, OutputStream out) throws IOException {
        for (int i = 0; i < length; i++) {
            out.write(DIGITS.charAt((data[i] >> 4) & 0xf));
            out.write(DIGITS.charAt(data[i] & 0xf));
        }
        return length * 2;
    }

    @Override
    public int decode(String str, OutputStream out) throws IOException {
        String digits = str.replaceAll("\\s", "");
        for (int i = 0; i + 1 < digits.length(); i += 2) {
            out.write(Integer.parseInt(digits.substring(i, i + 2), 16));
        }
        return digits.length() / 2;
    }
}
