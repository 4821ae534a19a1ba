/*
 * Encrypts and decrypts UTF-8 strings with AES/CBC/PKCS7Padding under the password constant,
 * passing ciphertext as Base64 without line wrapping. Both methods build the same key and IV on
 * every call, so encrypt's output round-trips through decrypt.
 */
package com.gardevo.libs.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {
	
	private static AESCrypt instance = null;
	
	public static final String password = "YOUR_AES_KEY_16B";
	
	/**
	 * Each call replaces the static instance with a newly created one.
	 */
	public static AESCrypt getInstance() {
		try {
			instance = new AESCrypt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * Encrypt and decrypt must use the same IV, so both of them call this method.
	 */
	public IvParameterSpec getIV() {
		byte[] iv = new byte[16];
		return new IvParameterSpec(iv);
	}

	public String encrypt(String plainText) throws Exception {
		Cipher cipher =Cipher.getInstance("AES/CBC/PKCS7Padding");
		SecretKeySpec key = new SecretKeySpec(password.getBytes(),"AES");
		cipher.init(Cipher.ENCRYPT_MODE, key, getIV());
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		return new String(android.util.Base64.encode(encrypted, android.util.Base64.NO_WRAP), "UTF-8");
	}

	public String decrypt(String cipherText) throws Exception {
		Cipher cipher =Cipher.getInstance("AES/CBC/PKCS7Padding");
		SecretKeySpec key = new SecretKeySpec(password.getBytes(),"AES");
		cipher.init(Cipher.DECRYPT_MODE, key, getIV());   
		byte [] encrypted = android.util.Base64.decode(cipherText, android.util.Base64.NO_WRAP);
		return new String(cipher.doFinal(encrypted),"UTF-8");
	}
}
