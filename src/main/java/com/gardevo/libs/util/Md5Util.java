/*
 * Hashes bytes, or text as UTF-8, with MD5 and writes the 16-byte digest as 32 lower-case hex
 * characters. null comes back only if the algorithm or charset is missing.
 */
package com.gardevo.libs.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings.
 */
public final class Md5Util {
	public static String MD5Encode(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The mask undoes sign extension. For example, byte -93 (0xA3) shifts to -6, which
				// masks to 10, so the pair is "a3".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	public static String md5(String text) {
		try {
			return MD5Encode(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
