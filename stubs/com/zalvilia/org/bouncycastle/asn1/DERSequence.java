package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library, written from the callers in
 * its package.
 */

import java.util.Vector;

/** A DER SEQUENCE of the vector's elements. */
public class DERSequence extends ASN1Sequence {
    public DERSequence(ASN1EncodableVector vector) {
        super(new Vector(vector.v));
    }
}
