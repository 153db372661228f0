package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library, written from the callers in
 * its package.
 */

import java.io.OutputStream;

/** The BER output stream, on which a constructed octet string takes its indefinite-length form. */
public class BEROutputStream extends DEROutputStream {
    public BEROutputStream(OutputStream out) {
        super(out);
    }
}
