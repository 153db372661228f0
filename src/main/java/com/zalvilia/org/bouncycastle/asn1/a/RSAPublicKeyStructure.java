package com.zalvilia.org.bouncycastle.asn1.a;

import com.zalvilia.org.bouncycastle.asn1.ASN1Encodable;
import com.zalvilia.org.bouncycastle.asn1.ASN1EncodableVector;
import com.zalvilia.org.bouncycastle.asn1.ASN1Sequence;
import com.zalvilia.org.bouncycastle.asn1.DERInteger;
import com.zalvilia.org.bouncycastle.asn1.DERObject;
import com.zalvilia.org.bouncycastle.asn1.DERSequence;

import java.math.BigInteger;
import java.util.Enumeration;

public final class RSAPublicKeyStructure extends ASN1Encodable {
    private BigInteger publicExponent;
    private BigInteger modulus;

    /**
     * Needs exactly two elements, read as modulus first and then the public exponent; any
     * other count throws.
     */
    public RSAPublicKeyStructure(ASN1Sequence sequence) {
        if (sequence.size() != 2) {
            throw new IllegalArgumentException("Bad sequence size: " + sequence.size());
        }
        Enumeration objects = sequence.getObjects();
        this.modulus = DERInteger.getInstance(objects.nextElement()).getValue();
        this.publicExponent = DERInteger.getInstance(objects.nextElement()).getValue();
    }

    public final BigInteger getModulus() {
        return this.modulus;
    }

    public final BigInteger getPublicExponent() {
        return this.publicExponent;
    }

    @Override
    public final DERObject toASN1Object() {
        // Writes the two values in the same order the constructor reads them.
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(new DERInteger(getModulus()));
        vector.add(new DERInteger(getPublicExponent()));
        return new DERSequence(vector);
    }
}
