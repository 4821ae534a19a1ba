/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding under a caller-supplied
 * key, passing ciphertext as Base64 text. Both directions share one static IV, so a value decrypts
 * only with the same key.
 */
package com.gardevo.libs.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	private static byte[] iv = null;

	private static String ivStr = "0102030405060708";

	static {
		iv = ivStr.getBytes();
	}

	public static String encryptAES(String content, String key) throws Exception {
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		// The key's bytes in the platform default charset must be 16, 24 or 32 long, or init
		// throws; for example, a 16-character ASCII key gives AES-128.
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

		byte[] encryptedData = cipher.doFinal(content.getBytes());

		return new String(Base64.encode(encryptedData, Base64.NO_WRAP));
	}

	public static String decryptAES(String encryptedBase64, String key) throws Exception {
		// DEFAULT decoding also accepts the unwrapped output that encryptAES produces with
		// NO_WRAP.
		byte[] encryptedData = Base64.decode(encryptedBase64, Base64.DEFAULT);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		byte[] decryptedData = cipher.doFinal(encryptedData);
		return new String(decryptedData);
	}
}
