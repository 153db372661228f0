package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library (its class and member names
 * are the renamed ones that the first commit's classes use): written from those callers.
 */

import java.io.IOException;

/** An ASN.1 OCTET STRING. */
public class DEROctetString extends ba {
    byte[] a;

    public DEROctetString(byte[] octets) {
        this.a = octets;
    }

    public byte[] getOctets() {
        return a;
    }

    @Override
    void a(be out) throws IOException {
        out.a(4, a);
    }
}
