package com.zalvilia.org.bouncycastle.util.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class Hex {
    private static final Encoder encoder = new HexEncoder();

    public static byte[] encode(byte[] data) {
        return encode(data, data.length);
    }

    /**
     * Encodes the first length bytes. The buffer is not presized and grows as needed. An
     * IOException is rethrown as RuntimeException.
     */
    private static byte[] encode(byte[] data, int length) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            encoder.encode(data, length, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException("exception encoding Hex string: " + e);
        }
    }
}
