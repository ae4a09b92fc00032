package com.cytalix.commons.crypto;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public interface ISymmetricCipher {

	/**
	 * 암호화된 문자열을 Base64로 인코딩 한다.
	 * @param key
	 * @param byteData
	 * @return
	 * @throws InvalidKeyException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws IOException
	 */
	public String encrypt (Key key, byte[] byteData) throws InvalidKeyException,IllegalBlockSizeException,BadPaddingException, IOException ;

	public byte[] decrypt (Key key, byte[] byteData) 
	throws InvalidKeyException, UnsupportedEncodingException, IOException, 
	IllegalStateException, IllegalBlockSizeException, BadPaddingException;
	
	public String getAlgorithm ();
}
