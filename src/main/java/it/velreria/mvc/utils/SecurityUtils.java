package it.velreria.mvc.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * One-way hashes written as lower-case hexadecimal strings.
 */
public class SecurityUtils {

	private SecurityUtils() {
	}

	/**
	 * MD5 of the text, 32 characters.
	 */
	public static String criptaInStringaByHash(String text) throws Exception {
		// MD5 of the UTF-8 bytes.
		return hash("MD5", text, 32);
	}

	/**
	 * SHA-256 of the password, 64 characters: the form stored in cms_33_utente.password.
	 */
	public static String criptaPasswordInStringaByHash(String password) throws Exception {
		// The caller joins any key to the password first, as TestDatabase.hash does.
		return hash("SHA-256", password, 64);
	}

	private static String hash(String algorithm, String text, int length) throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
		// BigInteger drops leading zero bytes. A digest that starts with 0x0f gives 63 hex digits,
		// and the loop pads it back to 64.
		String hex = new BigInteger(1, digest).toString(16);
		while (hex.length() < length) hex = "0" + hex;
		return hex;
	}
}
