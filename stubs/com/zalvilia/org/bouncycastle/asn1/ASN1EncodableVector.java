package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library, written from the callers in
 * its package.
 */

import java.util.Vector;

/** The elements of a sequence being built, in order. */
public class ASN1EncodableVector {
    final Vector v = new Vector();

    public void add(ASN1Encodable obj) {
        v.addElement(obj);
    }
}
