package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library, written from the callers in
 * its package.
 */

import java.io.IOException;
import java.math.BigInteger;

/** An ASN.1 INTEGER. */
public class DERInteger extends DERObject {
    private final BigInteger value;

    public DERInteger(BigInteger value) {
        this.value = value;
    }

    public static DERInteger getInstance(Object obj) {
        if (obj == null || obj instanceof DERInteger) {
            return (DERInteger) obj;
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    void encode(DEROutputStream out) throws IOException {
        out.writeEncoded(2, value.toByteArray());
    }
}
