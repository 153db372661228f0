package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library (its class and member names
 * are the renamed ones that the first commit's classes use): written from those callers.
 */

import java.util.Vector;

/** The elements of a sequence being built, in order. */
public class e {
    final Vector v = new Vector();

    public void a(d obj) {
        v.addElement(obj);
    }
}
