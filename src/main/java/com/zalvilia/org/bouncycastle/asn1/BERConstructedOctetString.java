package com.zalvilia.org.bouncycastle.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The stored octets are always the joined bytes. The pieces only affect getObjects and BER output.
 */
public final class BERConstructedOctetString extends DEROctetString {
    /**
     * Null when built from a byte array, which makes getObjects split the octets.
     */
    private Vector pieces;

    /**
     * Joins the octets of every element in order; an empty vector gives an empty array. Any
     * element that is not a DEROctetString raises IllegalArgumentException naming its class.
     */
    private static byte[] toBytes(Vector vector) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i = 0;
        // An element is kept only when it is a DEROctetString. Its octets are appended in vector
        // order.
        while (i != vector.size()) {
            try {
                byteArrayOutputStream.write(((DEROctetString) vector.elementAt(i)).getOctets());
                // i advances only after a successful write, so elementAt(i) in the catch is the
                // element that failed.
                i++;
            } catch (ClassCastException e) {
                throw new IllegalArgumentException(
                        vector.elementAt(i).getClass().getName() + " found in input should only contain DEROctetString");
            } catch (IOException e) {
                throw new IllegalArgumentException("exception converting octets " + e.toString());
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Leaves pieces null, so getObjects later splits these bytes into 1000-byte chunks.
     */
    public BERConstructedOctetString(byte[] data) {
        super(data);
    }

    public BERConstructedOctetString(Vector vector) {
        // The joined bytes are worked out before super runs, so a bad element throws before
        // anything is built.
        super(toBytes(vector));
        // Keeps the given pieces so getObjects returns these rather than re-splitting the joined
        // octets.
        this.pieces = vector;
    }

    @Override
    public final byte[] getOctets() {
        // Returns the stored array itself, the joined bytes even when built from pieces.
        return octets;
    }

    /**
     * Returns the pieces from the constructor if there were any. Otherwise it splits the octets
     * into chunks, e.g. 2500 bytes give 1000, 1000 and 500. Empty octets give no elements.
     */
    public final Enumeration getObjects() {
        Enumeration elements;
        if (this.pieces == null) {
            Vector vector = new Vector();
            // split the octets into chunks of at most 1000 bytes
            for (int i = 0; i < this.octets.length; i += 1000) {
                byte[] chunk;
                int end = i + 1000;
                if (end > this.octets.length) {
                    // The last chunk holds the rest: with 2500 bytes, the chunk at 2000 has 2500 -
                    // 2000 = 500 bytes.
                    chunk = new byte[(this.octets.length - i)];
                } else {
                    chunk = new byte[1000];
                }
                // Copies chunk.length bytes, 1000 or the shorter rest.
                System.arraycopy(this.octets, i, chunk, 0, chunk.length);
                vector.addElement(new DEROctetString(chunk));
            }
            elements = vector.elements();
        } else {
            elements = this.pieces.elements();
        }
        return elements;
    }

    @Override
    public final void encode(DEROutputStream out) throws IOException {
        // Only ASN.1 and BER streams get the indefinite-length constructed form; any other stream falls
        // back to the superclass encoding.
        if ((out instanceof ASN1OutputStream) || (out instanceof BEROutputStream)) {
            // constructed octet string tag followed by indefinite length
            out.write(36);
            // 128 is 0x80, the single length octet meaning indefinite length. The 36 before it is
            // 0x24: OCTET STRING 0x04 with the constructed bit 0x20.
            out.write(128);
            // The pieces given to the constructor, or 1000-byte chunks of the octets.
            Enumeration objects = getObjects();
            while (objects.hasMoreElements()) {
                // Each piece is written as its own complete octet string inside the constructed
                // one.
                out.writeObject(objects.nextElement());
            }
            // end-of-contents octets
            out.write(0);
            // These two zero octets close the indefinite length opened by the 0x80.
            out.write(0);
            return;
        }
        // Any other stream gets a single definite-length encoding of the joined octets.
        super.encode(out);
    }
}
