/*
 * Hashes text with MD5 over its UTF-8 bytes and writes each digest byte as two lowercase hex
 * digits.
 */
package com.pellarel.perfect.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * The MD5 of the text's UTF-8 bytes as 32 lowercase hex digits.
	 */
	public static String getMD5Encoding(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// b & 0xff turns the signed byte into 0..255, so -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms are required to provide MD5.
			throw new IllegalStateException(e);
		}
	}
}
