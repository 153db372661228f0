package com.zalvilia.org.bouncycastle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalvilia.org.bouncycastle.asn1.ASN1EncodableVector;
import com.zalvilia.org.bouncycastle.asn1.ASN1OutputStream;
import com.zalvilia.org.bouncycastle.asn1.ASN1Sequence;
import com.zalvilia.org.bouncycastle.asn1.BERConstructedOctetString;
import com.zalvilia.org.bouncycastle.asn1.DERInteger;
import com.zalvilia.org.bouncycastle.asn1.DEROctetString;
import com.zalvilia.org.bouncycastle.asn1.DEROutputStream;
import com.zalvilia.org.bouncycastle.asn1.DERSequence;
import com.zalvilia.org.bouncycastle.asn1.a.RSAPublicKeyStructure;
import com.zalvilia.org.bouncycastle.util.a.Base64;
import com.zalvilia.org.bouncycastle.util.a.Hex;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled BouncyCastle parts: the RSA public key's DER, the BER octet string, Base64 and Hex. */
@RunWith(RobolectricTestRunner.class)
public class EncodingTest {
  /**
   * Returns everything written to bytes so far, so bytes must be the stream that out wraps, and it
   * must be fresh for each call or earlier output is included.
   */
  private static byte[] der(DEROutputStream out, ByteArrayOutputStream bytes, Object obj) throws Exception {
    out.writeObject(obj);
    return bytes.toByteArray();
  }

  @Test public void anRsaPublicKeyIsWrittenAsTheDerThatJavaWritesAndReadBack() throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(1024);
    RSAPublicKey key = (RSAPublicKey) generator.generateKeyPair().getPublic();
    ASN1EncodableVector values = new ASN1EncodableVector();
    values.add(new DERInteger(key.getModulus()));
    values.add(new DERInteger(key.getPublicExponent()));
    RSAPublicKeyStructure structure = new RSAPublicKeyStructure(new DERSequence(values));
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] der = der(new DEROutputStream(bytes), bytes, structure);
    byte[] x509 = key.getEncoded();
    // An X.509 public key encoding ends with the PKCS#1 RSAPublicKey sequence, so the last
    // der.length bytes of Java's encoding must equal this DER.
    assertArrayEquals(Arrays.copyOfRange(x509, x509.length - der.length, x509.length), der);

    // Rebuilding from its own ASN.1 object must give back the same modulus and exponent.
    RSAPublicKeyStructure back = new RSAPublicKeyStructure((ASN1Sequence) structure.toASN1Object());
    assertEquals(key.getModulus(), back.getModulus());
    assertEquals(key.getPublicExponent(), back.getPublicExponent());
    ASN1EncodableVector one = new ASN1EncodableVector();
    one.add(new DERInteger(BigInteger.ONE));
    try {
      // A sequence with only one integer must be refused with IllegalArgumentException.
      new RSAPublicKeyStructure(new DERSequence(one));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test public void aBerOctetStringIsWrittenInChunksOfAThousandWithIndefiniteLength() throws Exception {
    // 2500 bytes split into chunks of 1000, 1000 and 500.
    BERConstructedOctetString octets = new BERConstructedOctetString(new byte[2500]);
    int[] sizes = new int[3];
    int i = 0;
    for (Enumeration en = octets.getObjects(); en.hasMoreElements(); i++) {
      sizes[i] = ((DEROctetString) en.nextElement()).getOctets().length;
    }
    assertArrayEquals(new int[] {1000, 1000, 500}, sizes);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] ber = der(new ASN1OutputStream(bytes), bytes, octets);
    // 4+1000 twice, 4+500 (500 still takes a two-byte length), the 2-byte header and the 2-byte
    // end mark: 1004+1004+504+2+2 = 2516.
    assertEquals(2516, ber.length);
    // 0x24 is a constructed octet string and 0x80 is an indefinite length; then the first chunk,
    // 04 82 03 e8, which is 1000 bytes.
    assertArrayEquals(new byte[] {0x24, (byte) 0x80, 4, (byte) 0x82, 3, (byte) 0xe8}, Arrays.copyOf(ber, 6));
    // The indefinite length ends with the end-of-contents octets 00 00.
    assertArrayEquals(new byte[] {0, 0}, Arrays.copyOfRange(ber, 2514, 2516));
    bytes = new ByteArrayOutputStream();
    // DER writes the same value as one primitive string with a definite length: 0x09c4 = 2500.
    assertArrayEquals(new byte[] {4, (byte) 0x82, 9, (byte) 0xc4}, Arrays.copyOf(der(new DEROutputStream(bytes), bytes, octets), 4));

    Vector pieces = new Vector();
    pieces.add(new DEROctetString(new byte[] {1, 2}));
    pieces.add(new DEROctetString(new byte[] {3}));
    // The pieces are joined in the order they were added.
    assertArrayEquals(new byte[] {1, 2, 3}, new BERConstructedOctetString(pieces).getOctets());
    // One element that is not an octet string makes the constructor throw.
    pieces.add("not octets");
    try {
      new BERConstructedOctetString(pieces);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test public void base64AndHexEncode() throws Exception {
    byte[] text = "hello world".getBytes("US-ASCII");
    // 11 bytes give three full groups and one 2-byte group, so 16 characters with one '='.
    assertEquals("aGVsbG8gd29ybGQ=", new String(Base64.encode(text), "US-ASCII"));
    assertArrayEquals(text, Base64.decode("aGVsbG8gd29ybGQ="));
    // Two lowercase hex digits per byte: 22 characters for 11 bytes.
    assertEquals("68656c6c6f20776f726c64", new String(Hex.encode(text), "US-ASCII"));
  }
}
