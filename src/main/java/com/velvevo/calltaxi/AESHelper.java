/*
 * Encrypts and decrypts bytes or strings with AES in ECB mode with PKCS7 padding, using a key
 * derived from a password string. The string methods turn text into UTF-8 bytes and back, writing
 * ciphertext as uppercase hexadecimal with byte2hex and reading it with hex2byte. Failures are
 * printed and returned as null instead of being thrown.
 */
package com.velvevo.calltaxi;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
	private static final String CipherMode = "AES/ECB/PKCS7Padding";

	/*
	 * 建立 加解密用的 AESKey
	 */
	private static SecretKeySpec createKey(String password) {
		// The password is padded with '0' characters or cut to 16 characters, and its UTF-8 bytes
		// are then cut to 16, which gives a 128-bit key. For example, "abc" becomes
		// "abc0000000000000".
		byte[] data = null;
		if (password == null) {
			password = "";
		}

		StringBuffer sb = new StringBuffer(16);// 128 位元
		sb.append(password);
		while (sb.length() < 16) {// 不足16個字就補齊
			sb.append("0");
		}
		if (sb.length() > 16) {// 太長就摳掉並且只取前16個字
			sb.setLength(16);
		}

		try {
			data = Arrays.copyOf(sb.toString().getBytes("UTF-8"), 16);// 非 ASCII 字元多於 1 byte, 只取前 16 bytes
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return new SecretKeySpec(data, "AES");
	}

	public static byte[] encrypt(byte[] clear, String passSeed) {
		try {
			SecretKeySpec skeySpec = createKey(passSeed);
			Cipher cipher = Cipher.getInstance(CipherMode);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);// 設定加密模式
			return cipher.doFinal(clear);// 取出加密後的數據
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encrypt(String clear, String passSeed) {
		byte[] data = null;
		try {
			data = clear.getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] b = encrypt(data, passSeed);
		// When the byte-level encrypt fails and returns null, this returns null instead of a hex
		// string.
		return b == null ? null : byte2hex(b);
	}

	public static byte[] decrypt(byte[] encrypted, String passSeed) {
		try {
			SecretKeySpec skeySpec = createKey(passSeed);
			Cipher cipher = Cipher.getInstance(CipherMode);
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);// 設定解密模式
			return cipher.doFinal(encrypted);// 取出解密後的數據
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decrypt(String encrypted, String passSeed) {
		byte[] original = null;

		try {
			original = hex2byte(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}

		byte[] b = decrypt(original, passSeed);
		// A wrong key or damaged input makes decrypt return null, and that null is passed on to
		// the caller.
		if (b == null) {
			return null;
		}

		String decoded = null;
		try {
			decoded = new String(b, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return decoded;
	}

	public static String byte2hex(byte[] b) {
		String stmp = "";
		StringBuffer sb = new StringBuffer(b.length * 2);
		for (int n = 0; n < b.length; n++) {
			// Masking with 0xFF maps negative bytes to 0..255, so -1 becomes "ff" rather than
			// "ffffffff". The single-digit padding keeps each byte at two characters.
			stmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1)
				sb.append("0");
			sb.append(stmp);
		}
		return sb.toString().toUpperCase();
	}

	private static byte[] hex2byte(String s) {
		// Input shorter than two characters becomes an empty array instead of an error.
		if (s == null || s.length() < 2) {
			return new byte[0];
		} else {
			s = s.toLowerCase();
			// An odd trailing digit is dropped because the division rounds down. For example,
			// "ABC" yields the single byte 0xAB.
			int l = s.length() / 2;
			byte[] result = new byte[l];
			for (int i = 0; i < l; ++i) {
				String tmp = s.substring(2 * i, 2 * i + 2);
				result[i] = (byte) (Integer.parseInt(tmp, 16)
						& 0xFF);
			}
			return result;
		}
	}// end of hex2byte

}// end of class AESHelper
