package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library, written from the callers in
 * its package.
 */

import java.io.IOException;

/** An ASN.1 OCTET STRING. */
public class DEROctetString extends DERObject {
    byte[] octets;

    public DEROctetString(byte[] octets) {
        this.octets = octets;
    }

    public byte[] getOctets() {
        return octets;
    }

    @Override
    void encode(DEROutputStream out) throws IOException {
        out.writeEncoded(4, octets);
    }
}
