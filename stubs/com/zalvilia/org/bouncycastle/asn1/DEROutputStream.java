package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library, written from the callers in
 * its package.
 */

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Writes ASN.1 objects in DER: tag, definite length, contents. */
public class DEROutputStream extends FilterOutputStream {
    public DEROutputStream(OutputStream out) {
        super(out);
    }

    public void writeObject(Object obj) throws IOException {
        // Null throws here, while BouncyCastle's writeObject writes an ASN.1 NULL instead.
        if (!(obj instanceof ASN1Encodable)) {
            throw new IOException("object not ASN1Encodable");
        }
        ((ASN1Encodable) obj).toASN1Object().encode(this);
    }

    void writeEncoded(int tag, byte[] contents) throws IOException {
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
