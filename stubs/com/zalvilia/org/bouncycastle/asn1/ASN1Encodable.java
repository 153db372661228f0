package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library (its class and member names
 * are the renamed ones that the first commit's classes use): written from those callers.
 */

/** Something that has an ASN.1 form. */
public abstract class d {
    public abstract ba d();
}
