package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library, written from the callers in
 * its package.
 */

/** Something that has an ASN.1 form. */
public abstract class ASN1Encodable {
    public abstract DERObject toASN1Object();
}
