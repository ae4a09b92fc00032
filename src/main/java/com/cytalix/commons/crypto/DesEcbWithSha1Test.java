/*
 * Round-trips data through DesEcbWithSha1 with a DES key that KeyUtil.getDesKey derives from the
 * text abcd. It prints the Base64 ciphertext and the decrypted result instead of asserting on
 * them.
 */
package com.cytalix.commons.crypto;

import com.cytalix.commons.util.io.FileIOUtil;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import junit.framework.TestCase;

public class DesEcbWithSha1Test extends TestCase {

	DesEcbWithSha1 des = null;
	
	/*
	 * @see TestCase#setUp()
	 */
	protected void setUp() throws Exception {
		des = new DesEcbWithSha1();
		super.setUp();
	}

	/*
	 * @see TestCase#tearDown()
	 */
	protected void tearDown() throws Exception {
		des = null;
		super.tearDown();
	}

	public void testEncryption () throws Exception {
		String str = "이것이 바로 암호화 대상 문자열";
		Key key = KeyUtil.getDesKey("abcd");
		String encData = des.encrypt(key, str.getBytes());
		System.out.println(encData);

		byte[] keyEnc = key.getEncoded();
		// Decrypting with a SecretKeySpec rebuilt from the encoded key bytes shows that only the
		// raw key bytes are needed, not the original Key object.
		SecretKeySpec sks = new SecretKeySpec(keyEnc, "des");
		// encrypt returns Base64 text, so its bytes are what decrypt expects. getBytes and new
		// String both use the default charset, so the text matches on the same JVM.
		byte[] decData = des.decrypt(sks, encData.getBytes());
		System.out.println(new String(decData));
	}

	public void testEncryption2 () throws Exception {
		// Needs test.bmp in the working directory.
		byte[] origData = FileIOUtil.readFromFile("test.bmp");
		Key key = KeyUtil.getDesKey("abcd");
		String encData = des.encrypt(key, origData);
		System.out.println(encData);

		byte[] keyEnc = key.getEncoded();
		SecretKeySpec sks = new SecretKeySpec(keyEnc, "des");
		byte[] decData = des.decrypt(sks, encData.getBytes());
		System.out.println(new String(decData));
	}
	
	
	private void validate (byte[] orig, byte[] dec) throws Exception {
		assertEquals(orig.length, dec.length);
		for (int i = 0; i < orig.length; i++) {
			System.out.println(orig[i] + ":" + dec[i]);
			if (orig[i] != dec[i]) assertTrue(false);
		}
	}
	
	
}
