package com.edm.internal;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Deciphers the credentials stored in the metadata database: Base64 text of AES/ECB/PKCS5Padding
 * cipher text, under the key DECIPHER_KEY of the settings (16, 24 or 32 characters).
 */
public class Decrypt {

	public static String getDeciphered(String enciphered) {
		if (enciphered == null) {
			return null;
		}
		try {
			byte[] key = CommonFunction.settings().getProperty("DECIPHER_KEY", "").getBytes(StandardCharsets.UTF_8);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(enciphered.trim()));
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException("Could not decipher the stored credentials", e);
		}
	}
}
