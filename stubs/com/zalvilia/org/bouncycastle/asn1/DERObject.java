package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library (its class and member names
 * are the renamed ones that the first commit's classes use): written from those callers.
 */

import java.io.IOException;

/** An ASN.1 object, which writes its own DER encoding. */
public abstract class ba extends d {
    @Override
    public ba d() {
        return this;
    }

    abstract void a(be out) throws IOException;
}
