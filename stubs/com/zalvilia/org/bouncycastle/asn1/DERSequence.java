package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library (its class and member names
 * are the renamed ones that the first commit's classes use): written from those callers.
 */

import java.util.Vector;

/** A DER SEQUENCE of the vector's elements. */
public class bg extends p {
    public bg(e vector) {
        super(new Vector(vector.v));
    }
}
