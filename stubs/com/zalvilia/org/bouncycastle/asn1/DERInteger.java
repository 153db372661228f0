package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library (its class and member names
 * are the renamed ones that the first commit's classes use): written from those callers.
 */

import java.io.IOException;
import java.math.BigInteger;

/** An ASN.1 INTEGER. */
public class ax extends ba {
    private final BigInteger value;

    public ax(BigInteger value) {
        this.value = value;
    }

    public static ax a(Object obj) {
        if (obj == null || obj instanceof ax) {
            return (ax) obj;
        }
        throw new IllegalArgumentException("illegal object in getInstance: " + obj.getClass().getName());
    }

    public BigInteger e() {
        return value;
    }

    @Override
    void a(be out) throws IOException {
        out.a(2, value.toByteArray());
    }
}
