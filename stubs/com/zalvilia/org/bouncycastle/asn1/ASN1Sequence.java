package com.zalvilia.org.bouncycastle.asn1;

/*
 * Stand-in for a part of the bundled, renamed BouncyCastle ASN.1 library (its class and member names
 * are the renamed ones that the first commit's classes use): written from those callers.
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** An ASN.1 SEQUENCE. */
public abstract class p extends ba {
    private final Vector objects;

    p(Vector objects) {
        this.objects = objects;
    }

    public int f() {
        return objects.size();
    }

    public Enumeration e() {
        return objects.elements();
    }

    @Override
    void a(be out) throws IOException {
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        be contentsOut = new be(contents);
        for (Enumeration en = e(); en.hasMoreElements();) {
            contentsOut.a(en.nextElement());
        }
        out.a(0x30, contents.toByteArray());
    }
}
