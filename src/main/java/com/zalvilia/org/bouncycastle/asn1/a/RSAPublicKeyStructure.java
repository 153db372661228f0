package com.zalvilia.org.bouncycastle.asn1.a;

import com.zalvilia.org.bouncycastle.asn1.ax;
import com.zalvilia.org.bouncycastle.asn1.ba;
import com.zalvilia.org.bouncycastle.asn1.bg;
import com.zalvilia.org.bouncycastle.asn1.d;
import com.zalvilia.org.bouncycastle.asn1.e;
import com.zalvilia.org.bouncycastle.asn1.p;

import java.math.BigInteger;
import java.util.Enumeration;

public final class RSAPublicKeyStructure extends d {
    private BigInteger b;
    private BigInteger modulus;

    /**
     * Needs exactly two elements, read as modulus first and then the value returned by f(); any
     * other count throws.
     */
    public RSAPublicKeyStructure(p sequence) {
        if (sequence.f() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.f());
        }
        Enumeration objects = sequence.e();
        this.modulus = ax.a(objects.nextElement()).e();
        this.b = ax.a(objects.nextElement()).e();
    }

    public final BigInteger getModulus() {
        return this.modulus;
    }

    public final BigInteger f() {
        return this.b;
    }

    @Override
    public final ba d() {
        // Writes the two values in the same order the constructor reads them.
        e vector = new e();
        vector.a(new ax(getModulus()));
        vector.a(new ax(f()));
        return new bg(vector);
    }
}
