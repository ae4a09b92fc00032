/*
 * Returns the digest of a string under a named algorithm. The HS_ constants are standard
 * MessageDigest names.
 */
package com.cytalix.commons.util.hash;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
	public static final String HS_MD2 = "MD2";
	public static final String HS_MD5 = "MD5";
	public static final String HS_SHA1 = "SHA-1";
	public static final String HS_SHA256 = "SHA-256";
	public static final String HS_SHA384 = "SHA-384";
	public static final String HS_SHA512 = "SHA-512";

	public static byte[] getHash(String algorithm, String input)
			throws NoSuchAlgorithmException {
		MessageDigest md = null;
		md = MessageDigest.getInstance(algorithm);
		// getBytes() uses the platform default charset, so non-ASCII input can give different
		// digests on different platforms.
		md.update(input.getBytes());
		byte[] digest = (byte[]) null;
		digest = md.digest();
		return digest;
	}
}
