/*
 * Hashes a Korean sample string with each HashUtil algorithm and checks only the digest length in
 * bytes.
 */
package com.cytalix.commons.util.hash;

import java.security.DigestException;
import java.security.NoSuchAlgorithmException;

import junit.framework.TestCase;

public class HashUtilTest extends TestCase {

	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testHash() throws NoSuchAlgorithmException, DigestException {
		// Digest length does not depend on the input or its charset, so the platform default
		// encoding cannot affect these checks.
		String str = "이것은 해쉬를 위한 문자열 입니다. ";
		byte[] retVal = (byte[]) null;
		retVal = HashUtil.getHash(HashUtil.HS_MD2, str);
		// MD2 and MD5 give 128-bit digests, 16 bytes. SHA-1 gives 20 bytes, and SHA-256, SHA-384
		// and SHA-512 give 32, 48 and 64 bytes.
		assertTrue(retVal.length == 16);
		retVal = HashUtil.getHash(HashUtil.HS_MD5, str);
		assertTrue(retVal.length == 16);
		retVal = HashUtil.getHash(HashUtil.HS_SHA1, str);
		assertTrue(retVal.length == 20);
		retVal = HashUtil.getHash(HashUtil.HS_SHA256, str);
		assertTrue(retVal.length == 32);
		retVal = HashUtil.getHash(HashUtil.HS_SHA384, str);
		assertTrue(retVal.length == 48);
		retVal = HashUtil.getHash(HashUtil.HS_SHA512, str);
		assertTrue(retVal.length == 64);
	}
}
