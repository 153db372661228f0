package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library (its class and member names
 * are the renamed ones that the first commit's classes use): written from those callers.
 */

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes ASN.1 objects in DER: tag, definite length, contents. */
public class be extends FilterOutputStream {
    public be(OutputStream out) {
        super(out);
    }

    public void a(Object obj) throws IOException {
        if (!(obj instanceof d)) {
            throw new IOException("object not ASN1Encodable");
        }
        ((d) obj).d().a(this);
    }

    void a(int tag, byte[] contents) throws IOException {
        write(tag);
        int length = contents.length;
        if (length > 127) {
            int size = 0;
            for (int i = length; i != 0; i >>>= 8) {
                size++;
            }
            write(0x80 | size);
            for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
                write(length >> shift);
            }
        } else {
            write(length);
        }
        write(contents, 0, length);
    }
}
