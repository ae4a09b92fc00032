/*
 * Implements ISymmetricCipher with Triple DES in CBC mode with PKCS5 padding and returns Base64
 * text. Each encrypt draws a fresh 8-byte IV, stores it in the iv field, appends it after the
 * ciphertext and Base64-encodes the result. decrypt Base64-decodes, takes the trailing 8 bytes as
 * the IV and decrypts the bytes before them, so the IV never has to be passed separately.
 */
package com.cytalix.commons.crypto;

import com.cytalix.commons.util.Base64Util;
import com.cytalix.commons.util.string.ArraySplitBean;
import com.cytalix.commons.util.string.ArrayUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class TripleDesCBC implements ISymmetricCipher
{
	private static final String CRYPTO_ALG = "DESede/CBC/PKCS5Padding";
	IvParameterSpec iv = null;
	
	public TripleDesCBC()
	{
		byte[] salt = new byte[8];
		SecureRandom sr = null;
		try
		{
			sr = SecureRandom.getInstance("SHA1PRNG");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		
		sr.nextBytes(salt);

		// Only a starting value; every encrypt call replaces it.
		this.iv = new IvParameterSpec(salt);
	}

	private byte[] getIvByte()
	{
		return iv.getIV();
	}
	
	private Cipher getCipher()
	{
		Cipher cipher = null;
		try
		{
			cipher = Cipher.getInstance(CRYPTO_ALG);
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		
		return cipher;
	}

	public String encrypt(Key key, byte[] byteData) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, IOException
	{
		Cipher cipher = getCipher();
		byte[] freshIv = new byte[8];
		new SecureRandom().nextBytes(freshIv);
		this.iv = new IvParameterSpec(freshIv);
		try
		{
			cipher.init(Cipher.ENCRYPT_MODE, key, iv);
		}
		catch (InvalidAlgorithmParameterException e)
		{
			e.printStackTrace();
		}  
	  
		byte[] raw = cipher.doFinal(byteData);
		
		// addIv reads the iv field, so it must run after the assignment above in the same call.
		// Example: 10 plaintext bytes pad to 16, the 8 IV bytes make 24, and Base64 turns those
		// into 32 characters.
		byte[] outRaw = addIv(raw);
		
		String base64 = Base64Util.getEncData(outRaw);

	   return base64;
	}

	// Appends the IV after the ciphertext
	private byte[] addIv(byte[] raw)
	{
		byte[] srcIv = iv.getIV();
		return ArrayUtil.concatArray(raw, srcIv);
	}

	public byte[] decrypt(Key key, byte[] byteData) throws InvalidKeyException, IOException, IllegalBlockSizeException, BadPaddingException
	{
		Cipher cipher = getCipher();
		
		byte[] raw = Base64Util.getDecData(byteData);
		
		
		// 8 is the DES block and IV size, matching the bytes that addIv appended.
		ArraySplitBean asb = ArrayUtil.splitArrayRev(raw, 8);
		
		IvParameterSpec ivSpec = new IvParameterSpec(asb.getAfterByte());
		
		try
		{
			cipher.init(Cipher.DECRYPT_MODE, key, ivSpec );
		}
		catch (InvalidAlgorithmParameterException e)
		{
			e.printStackTrace();
		}
		
		byte[] stringBytes = cipher.doFinal(asb.getPrevByte());
	
		return stringBytes;
	}
	
	public String getAlgorithm()
	{
		String alg = getCipher().getAlgorithm();
		// Yields "DESede" from the transformation string; RsaFileUtil passes this name to
		// KeyUtil.getKeyByEncoded.
		return alg.split("/")[0];
	}
	
}
