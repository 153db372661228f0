package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library, written from the callers in
 * its package.
 */

import java.io.IOException;

/** An ASN.1 object, which writes its own DER encoding. */
public abstract class DERObject extends ASN1Encodable {
    @Override
    public DERObject toASN1Object() {
        return this;
    }

    abstract void encode(DEROutputStream out) throws IOException;
}
