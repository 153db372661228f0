/*
 * Reversible string scrambling: encrypt XORs the UTF-8 bytes with the key and Base64-encodes them
 * through Base64Codec, and decrypt reverses both steps. Either one returns null on any exception.
 */
package com.evrotia.goscreenlock.theme.living.getjar;

public final class XorCipher {
	
	private static byte[] xorBytes(final byte[] buf, final byte[] key) {
		byte[] result = buf;
		
		// Each key byte is XORed over the whole buffer in turn, so the result equals XOR with one
		// byte, the XOR of all key bytes. For example, key bytes 0x0F and 0x03 act as a single
		// 0x0C, and an empty key returns buf itself. Applying the same key twice restores the
		// input, which is why decrypt reuses this method.
		for (int i = 0; i < key.length; i++) {
			int kc = key[i];
			int vc;
			int bufLen = result.length;
			byte[] buffer = new byte[bufLen];
			for (int j = 0; j < bufLen; j++) {
				vc = result[j];
				buffer[j] = (byte) (kc ^ vc);
			}
			result = buffer;
		}
		
		return result;			
	}

	/**
	 * 加密
	 */
	public static String encrypt(final String data, final String strKey) {
		String retStr = null;
		try {
			byte[] vb = data.getBytes("utf-8");
			byte[] allKeysBuf = strKey.getBytes("utf-8");
			byte[] encryptBuf = xorBytes(vb, allKeysBuf);
			retStr = Base64Codec.encode(encryptBuf);
		}catch (Exception exc) {
			exc.printStackTrace();
		}
		return retStr;
	}

	/**
	 * 解密
	 */
	public static String decrypt(final String data, final String strKey) {
		String retData = null;
		try {
			byte[] vb = Base64Codec.decode(data);
			byte[] kb = strKey.getBytes("utf-8");
			byte[] decryptBuf = xorBytes(vb, kb);
			
			retData = new String(decryptBuf, "utf-8");
		}catch (Exception exc) {
			exc.printStackTrace();
		}
		return retData;
	}	
}
