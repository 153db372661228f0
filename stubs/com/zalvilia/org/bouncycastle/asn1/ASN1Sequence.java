package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library, written from the callers in
 * its package.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** An ASN.1 SEQUENCE. */
public abstract class ASN1Sequence extends DERObject {
    private final Vector objects;

    ASN1Sequence(Vector objects) {
        this.objects = objects;
    }

    public int size() {
        return objects.size();
    }

    public Enumeration getObjects() {
        return objects.elements();
    }

    @Override
    void encode(DEROutputStream out) throws IOException {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        DEROutputStream contentsOut = new DEROutputStream(contents);
        for (Enumeration en = getObjects(); en.hasMoreElements();) {
            contentsOut.writeObject(en.nextElement());
        }
        out.writeEncoded(0x30, contents.toByteArray());
    }
}
