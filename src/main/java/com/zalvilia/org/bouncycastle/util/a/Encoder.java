package com.zalvilia.org.bouncycastle.util.a;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {
    /**
     * Reads from str and writes to outputStream. Stream failures surface as IOException.
     */
    int decode(String str, OutputStream outputStream) throws IOException;

    /**
     * Only the first length bytes of data are encoded and written to the stream.
     */
    int encode(byte[] data, int length, OutputStream outputStream) throws IOException;
}
