package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library (its class and member names
 * are the renamed ones that the first commit's classes use): written from those callers.
 */

import java.io.OutputStream;

/** The ASN.1 output stream, on which a constructed octet string takes its indefinite-length form. */
public class o extends be {
    public o(OutputStream out) {
        super(out);
    }
}
