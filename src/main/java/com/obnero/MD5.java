/*
 * Hashes a byte array with MD5 and spells the 16-byte digest as 32 lower-case hex characters, high
 * nibble first.
 */
package com.obnero;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 计算MD5，返回32位小写十六进制串
	 */
	public static String getMD5(byte[] source) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(source);
			char[] str = new char[digest.length * 2];
			int k = 0;
			for (int i = 0; i < digest.length; i++) {
				byte b = digest[i];
				// The byte is signed, so the mask keeps only the top nibble after the shift; e.g.
				// 0xA7 gives 'a' and then '7'.
				str[k++] = HEX[b >>> 4 & 0xf];
				str[k++] = HEX[b & 0xf];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
