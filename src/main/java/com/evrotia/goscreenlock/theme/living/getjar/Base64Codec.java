/*
 * Converts between bytes and a 64-symbol text form. encode walks the source in 3-byte groups, and
 * encodeBlock turns each group into four table symbols. A final short group is padded, a line
 * break follows every 76 symbols, and the text comes back as ISO-8859-1. decode reverses this: it
 * collects four significant characters at a time, skips whitespace, hands each group to
 * decodeBlock and trims its oversized buffer to the bytes actually produced. Both directions share
 * the two static tables, one indexed by a 6-bit value and the other by a 7-bit character code.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

import java.io.UnsupportedEncodingException;

public final class Base64Codec {
	/**
	 * Indexed by the 6-bit values 0 to 63 that encodeBlock produces; DECODABET must map each entry
	 * back to its index here.
	 */
	private static final byte[] ALPHABET = {(byte) 65, (byte) 66,
			(byte) 67, (byte) 68, (byte) 69, (byte) 70, (byte) 71, (byte) 72,
			(byte) 73, (byte) 74, (byte) 75, (byte) 76, (byte) 77, (byte) 78,
			(byte) 79, (byte) 80, (byte) 81, (byte) 82, (byte) 83, (byte) 84,
			(byte) 85, (byte) 86, (byte) 87, (byte) 88, (byte) 89, (byte) 90,
			(byte) 97, (byte) 98, (byte) 99, (byte) 100, (byte) 101,
			(byte) 102, (byte) 103, (byte) 104, (byte) 105, (byte) 106,
			(byte) 107, (byte) 108, (byte) 109, (byte) 110, (byte) 111,
			(byte) 112, (byte) 113, (byte) 114, (byte) 115, (byte) 116,
			(byte) 117, (byte) 118, (byte) 119, (byte) 120, (byte) 121,
			(byte) 122, (byte) 48, (byte) 49, (byte) 50, (byte) 51, (byte) 52,
			(byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57, (byte) 43,
			(byte) 47};
	// Maps ASCII codes to 6-bit values; -5 marks whitespace, -1 the '=' padding, -9 invalid input
	private static final byte[] DECODABET = {(byte) -9, (byte) -9,
			(byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9,
			(byte) -9, (byte) -5, (byte) -5, (byte) -9, (byte) -9, (byte) -5,
			(byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9,
			(byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9,
			(byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9,
			(byte) -5, (byte) -9, (byte) -9, (byte) -9,
			(byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9,
			(byte) -9, (byte) 62, (byte) -9, (byte) -9, (byte) -9, (byte) 63,
			(byte) 52, (byte) 53, (byte) 54, (byte) 55, (byte) 56, (byte) 57,
			(byte) 58, (byte) 59, (byte) 60, (byte) 61, (byte) -9, (byte) -9,
			(byte) -9, (byte) -1, (byte) -9, (byte) -9, (byte) -9, (byte) 0,
			(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6,
			(byte) 7, (byte) 8, (byte) 9, (byte) 10, (byte) 11, (byte) 12,
			(byte) 13, (byte) 14, (byte) 15, (byte) 16, (byte) 17, (byte) 18,
			(byte) 19, (byte) 20, (byte) 21, (byte) 22, (byte) 23, (byte) 24,
			(byte) 25, (byte) -9, (byte) -9, (byte) -9, (byte) -9, (byte) -9,
			(byte) -9, (byte) 26, (byte) 27, (byte) 28, (byte) 29, (byte) 30,
			(byte) 31, (byte) 32, (byte) 33, (byte) 34, (byte) 35, (byte) 36,
			(byte) 37, (byte) 38, (byte) 39, (byte) 40, (byte) 41, (byte) 42,
			(byte) 43, (byte) 44, (byte) 45, (byte) 46, (byte) 47, (byte) 48,
			(byte) 49, (byte) 50, (byte) 51, (byte) -9, (byte) -9, (byte) -9,
			(byte) -9};

	/**
	 * Packs up to three bytes into the low 24 bits of one int and writes four symbols at
	 * outputOffset; a length other than 1 to 3 leaves output untouched.
	 */
	private static byte[] encodeBlock(byte[] input, int offset, int length,
			byte[] output, int outputOffset) {
		int num;
		switch (length) {
		case 1:
			// Shifting left 24 and then unsigned right 8 drops sign extension: byte -1 becomes
			// 0xFF000000, then 0x00FF0000, so each byte lands in its own 8 bits.
			num = ((input[offset] << 24) >>> 8);
			break;
		case 2:
			num = ((input[offset] << 24) >>> 8)
					| ((input[(offset + 1)] << 24) >>> 16);
			break;
		case 3:
			num = ((input[offset] << 24) >>> 8)
					| ((input[(offset + 1)] << 24) >>> 16)
					| ((input[(offset + 2)] << 24) >>> 24);
			break;
		default:
			num = 0;
		}
		// One input byte fills only two 6-bit symbols and two bytes fill three, so the remaining
		// slots get 61, the byte DECODABET marks as padding.
		switch (length) {
		case 1:
			// num never exceeds 24 bits, so num >>> 18 is already below 64 and needs no mask.
			output[outputOffset] = ALPHABET[(num >>> 18)];
			output[(outputOffset + 1)] = ALPHABET[(num >>> 12 & 0x3F)];
			output[(outputOffset + 2)] = 61;
			output[(outputOffset + 3)] = 61;
			break;
		case 2:
			output[outputOffset] = ALPHABET[(num >>> 18)];
			output[(outputOffset + 1)] = ALPHABET[(num >>> 12 & 0x3F)];
			output[(outputOffset + 2)] = ALPHABET[(num >>> 6 & 0x3F)];
			output[(outputOffset + 3)] = 61;
			break;
		case 3:
			output[outputOffset] = ALPHABET[(num >>> 18)];
			output[(outputOffset + 1)] = ALPHABET[(num >>> 12 & 0x3F)];
			output[(outputOffset + 2)] = ALPHABET[(num >>> 6 & 0x3F)];
			output[(outputOffset + 3)] = ALPHABET[(num & 0x3F)];
			break;
		default:
			break;
		}
		return output;
	}

	/**
	 * The buffer holds len43, plus one block for a remainder, plus one byte per 76 output
	 * characters; for example, 57 bytes give 76 symbols and one line break, 77 bytes in all.
	 */
	public static String encode(byte[] source)
			throws UnsupportedEncodingException {
		int len = source.length;
		int len43 = len * 4 / 3;
		byte[] outBuff = new byte[(len % 3 > 0 ? 4 : 0) + len43 + len43 / 76];
		// The loop takes only full groups, while at least three bytes remain. For 5 bytes it
		// encodes bytes 0 to 2, and the step after the loop encodes the last two with one padding
		// symbol.
		int sLen = len - 2;

		int e = 0;
		int r = 0;
		int d = 0;

		while (d < sLen) {
			encodeBlock(source, d + 0, 3, outBuff, e);

			r += 4;

			// Insert a line break every 76 output characters
			if (r == 76) {
				// The break goes right after the block just placed at e, and e is bumped so the
				// next block starts past it.
				outBuff[(e + 4)] = 10;
				e++;
				r = 0;
			}
			d += 3;
			e += 4;
		}

		if (d < len) {
			encodeBlock(source, d + 0, len - d, outBuff, e);

			e += 4;
		}

		// e counts only the bytes written, so any unused tail of the buffer is dropped.
		return new String(outBuff, 0, e, "iso-8859-1");
	}

	/**
	 * Expects four collected characters: padding in slot 2 yields one byte, padding in slot 3
	 * yields two, and otherwise three. The return value is how far decode advances its output
	 * index.
	 */
	private static int decodeBlock(byte[] inBuff, byte[] outBuff, int o) {
		if (inBuff[2] == 61) {
			outBuff[o] = (byte) (((DECODABET[inBuff[0]] & 0xFF) << 18 | (DECODABET[inBuff[1]] & 0xFF) << 12) >>> 16);

			return 1;
		}
		if (inBuff[3] == 61) {
			int num = (DECODABET[inBuff[0]] & 0xFF) << 18
					| (DECODABET[inBuff[1]] & 0xFF) << 12
					| (DECODABET[inBuff[2]] & 0xFF) << 6;

			outBuff[o] = (byte) (num >>> 16);
			outBuff[(o + 1)] = (byte) (num >>> 8);

			return 2;
		}
		// An exception while decoding a full group makes this return -1.
		try {
			int num = (DECODABET[inBuff[0]] & 0xFF) << 18
					| (DECODABET[inBuff[1]] & 0xFF) << 12
					| (DECODABET[inBuff[2]] & 0xFF) << 6
					| DECODABET[inBuff[3]] & 0xFF;

			outBuff[o] = (byte) (num >> 16);
			outBuff[(o + 1)] = (byte) (num >> 8);
			outBuff[(o + 2)] = (byte) num;

			return 3;
		} catch (Exception e) {
		}

		return -1;
	}

	/**
	 * Returns null as soon as any character maps to the invalid marker; whitespace is skipped
	 * anywhere in the input.
	 */
	public static byte[] decode(String str) throws UnsupportedEncodingException {
		byte[] in = str.getBytes("iso-8859-1");
		int len = in.length;
		// Three bytes per four characters is an upper bound, since whitespace and padding produce
		// nothing; the exact-length result is copied out at the end.
		byte[] out = new byte[len * 3 / 4];
		byte[] outBuff = new byte[4];

		int d = 0;
		int e = 0;
		int o = 0;

		while (d < len) {
			// Clearing the top bit limits the table index to 0 to 127 for any input byte.
			byte sbiCrop = (byte) (in[d] & 0x7F);
			byte sbiDecode = DECODABET[sbiCrop];
			// Valid, padding and whitespace codes are all at least -5. Only whitespace fails the
			// inner >= -1 test, so it is skipped without being stored.
			if (sbiDecode >= -5) {
				if (sbiDecode >= -1) {
					outBuff[(e++)] = sbiCrop;
					if (e > 3) {
						o += decodeBlock(outBuff, out, o);

						// A padding character that completes a group ends decoding, and anything
						// after it is ignored. For example, 8 data characters give 6 bytes, while
						// a group ending in two padding characters gives 1.
						if (sbiCrop == 61) {
							break;
						}
						e = 0;
					}
				}
				d++;
			} else {
				return null;
			}
		}
		byte[] result = new byte[o];
		System.arraycopy(out, 0, result, 0, o);
		return result;
	}
}
