package com.ralvaria.rdsa;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the passwords that RDSAAuth holds and saves in .dca files. The key is the same
 * in every run, so a file saved by one run is read by a later one.
 */
public class AESCrypt
{
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static final SecretKeySpec KEY = new SecretKeySpec(
			"RDSAAuth.dca.key".getBytes(Charset.forName("UTF-8")), "AES");

	private static byte[] run(int mode, byte[] data) throws RdsaException
	{
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, KEY);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RdsaException("AESCrypt: " + e.getMessage());
		}
	}

	public static byte[] encrypt(byte[] plain) throws RdsaException
	{
		return run(Cipher.ENCRYPT_MODE, plain);
	}

	public static byte[] decrypt(byte[] encrypted) throws RdsaException
	{
		return run(Cipher.DECRYPT_MODE, encrypted);
	}
}
