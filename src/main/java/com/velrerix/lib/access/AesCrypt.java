package com.velrerix.lib.access;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads a text encrypted with AES under a key made from a password: the first 16 bytes of the
 * SHA-256 of the password. The text is given in Base64.
 */
public class AesCrypt {

	/**
	 * Any failure to decrypt: bad Base64, wrong key or broken padding.
	 */
	public static class AesException extends Exception {
		private static final long serialVersionUID = 2947319547725064178L;

		public AesException(Throwable cause) {
			super(cause);
		}
	}

	private final String password;

	public AesCrypt(String password) {
		this.password = password;
	}

	public String decrypt(String text) throws AesException {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
			return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException ex) {
			throw new AesException(ex);
		}
	}
}
