package com.zalvilia.org.bouncycastle.util.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Base64 {
    private static final Encoder encoder = new Base64Encoder();

    public static byte[] encode(byte[] data) {
        // Sizes the buffer for padded output: each started group of 3 bytes becomes 4 chars, e.g.
        // 10 bytes give 16.
        int length = ((data.length + 2) / 3) * 4;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(length);
        try {
            encoder.encode(data, data.length, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
    }

    public static byte[] decode(String str) {
        // This is only the initial capacity: 4 chars decode to at most 3 bytes, e.g. 8 chars give
        // 6.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream((str.length() / 4) * 3);
        try {
            encoder.decode(str, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }
    }
}
