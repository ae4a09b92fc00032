/*
 * Encrypts data with a symmetric cipher chosen by the caller and seals that cipher's key with RSA,
 * then reverses the process. getEncryptedData encrypts the payload with iasc, encrypts the
 * symmetric key's encoded bytes under the RSA public key through Rsa, and joins the two strings.
 * The file and string entry points then write or return those bytes. getDecFileData splits off the
 * trailing RSA part, recovers the key bytes with the private key, rebuilds the key under
 * iasc.getAlgorithm() and decrypts the rest. Both sides therefore need the same ISymmetricCipher
 * type.
 */
package com.cytalix.commons.crypto;

import com.cytalix.commons.crypto.exceptions.CryptoException;
import com.cytalix.commons.util.io.FileIOUtil;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.log4j.Logger;

public class RsaFileUtil
{
	private Logger log = Logger.getLogger(getClass());

	/**
	 * Supplies the payload cipher and, through getAlgorithm, the algorithm name used to rebuild
	 * the recovered key.
	 */
	ISymmetricCipher iasc = null;
	
	Rsa rsa = new Rsa();
	
	public RsaFileUtil(ISymmetricCipher iasc)
	{
		this.iasc= iasc;
	}		
	
	public static void main(String[] args) throws Exception
	{
    	ISymmetricCipher symCipher = new DesEcbWithSha1();
    	
    	RsaFileUtil rfu = new RsaFileUtil(symCipher);

    	Key symKey = KeyUtil.getDesKey("abcasdfasdfadfaewfawefasdfdef");
    	KeyPair asymKey = KeyUtil.getRsaKeyPair();
    	PrivateKey pKey = asymKey.getPrivate();
    	PublicKey pubKey = asymKey.getPublic();    	
    	
    	
    	// Encrypts build.xml into build_test.xml, then decrypts that into build_dec.xml with the
    	// private key of the same pair.
    	rfu.fileEncrypt(symKey, pKey, pubKey, "build.xml", "build_test.xml");
    	rfu.fileDecrypt(pKey, "build_test.xml", "build_dec.xml");        	
	}
	
    public boolean fileEncrypt(Key symKey, Key rsaPrivateKey, Key rsaPubkey, String srcFileName, String destFileName) throws Exception
    {
		byte[] origData = FileIOUtil.readFromFile(srcFileName);
		
		boolean bRet = fEncrypt(symKey, rsaPrivateKey, rsaPubkey, origData, destFileName);
		return bRet;
    }
    
	private boolean fEncrypt(Key symKey, Key rsaPrivateKey, Key rsaPubkey, byte[] origData, String destFileName) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IOException
	{
		byte[] destData = getEncryptedData(symKey, rsaPrivateKey, rsaPubkey, origData);
		FileIOUtil.writeToFile(destFileName, destData);
		return true;
	}
	
	// Output is the symmetric ciphertext followed by the RSA-encrypted symmetric key
	private byte[] getEncryptedData(Key symKey, Key rsaPrivateKey, Key rsaPubkey, byte[] origData) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IOException
	{

		String encData = iasc.encrypt(symKey, origData);
		byte[] symEncoded = symKey.getEncoded();
		
		String encodedKey = rsa.encrypt(rsaPubkey, symEncoded );

		// Worked layout: a 24-character payload string followed by a 176-character RSA string
		// gives 200 bytes. getKeyData then takes bytes 24 to 199 and getOrigData takes bytes 0 to
		// 23.
		String destData = encData + encodedKey;
		
		// The split on decryption counts bytes, so the RSA string must encode to exactly 176 bytes
		// here.
		return destData.getBytes();
	}	
	
	public byte[] getDecFileData(Key rsaPrivateKey, String srcFileName) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, IOException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, CryptoException
	{
		byte[] origData = FileIOUtil.readFromFile(srcFileName);
		
		String key = getKeyData(origData);
		
		byte[] decData = rsa.decrypt(rsaPrivateKey, key );
		// Only the raw key bytes travel in the data, so the key's algorithm is taken from iasc and
		// not from the data.
		Key deskey = KeyUtil.getKeyByEncoded(decData, iasc.getAlgorithm());

		String orig = new String(getOrigData(origData));
		
		byte[] normData = iasc.decrypt(deskey, orig.getBytes());
		
		return normData;
	}
	
	public boolean byteEncrypt(Key symKey, Key rsaPrivateKey, Key rsaPubkey, String toEncString, String destFileName) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IOException
	{
		byte[] origData = toEncString.getBytes();
		boolean bRet = fEncrypt(symKey, rsaPrivateKey, rsaPubkey, origData, destFileName);
		return bRet;
	}	
	
	public byte[] getEncryptedCert(Key symKey, Key rsaPrivateKey, Key rsaPubkey, String toEncString) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, IOException
	{
		// The input is encoded as UTF-8 here, whereas byteEncrypt uses the platform default
		// charset.
		byte[] origData = toEncString.getBytes("UTF-8");
		byte[] retVal = getEncryptedData(symKey, rsaPrivateKey, rsaPubkey, origData);
		return retVal; 
	}
	
	// The encrypted key occupies the last 176 bytes
	private String getKeyData(byte[] data)
	{
		int nLen = data.length;
		// This length is fixed, so decryption only works when the RSA output for the key in use is
		// exactly 176 bytes. Data shorter than 176 bytes gives a negative start, and the copy
		// throws ArrayIndexOutOfBoundsException.
		int keyLen = 176;
		int startPosition = nLen - keyLen;
		byte[] retData = new byte[keyLen];
		
		for(int i=0; i<keyLen; ++i)
		{
			retData[i] = data[startPosition + i];
		}
		
		String res = new String(retData);
		
		return res;
	}
	
	private byte[] getOrigData(byte[] data)
	{
		int nLen = data.length;
		int keyLen = 176;
		int startPosition = nLen - keyLen;
		// Takes everything before the trailing 176 bytes. For shorter data the negative size
		// throws NegativeArraySizeException.
		byte[] retData = new byte[startPosition];
		
		for(int i=0; i<startPosition; ++i)
		{
			retData[i] = data[i];
		}
		
		return retData;
	}	
	
	
    public boolean fileDecrypt(Key rsaPrivateKey, String srcFileName, String destFileName) throws Exception
    {
    	byte[] normData = getDecFileData(rsaPrivateKey, srcFileName);
		
		FileIOUtil.writeToFile(destFileName, normData);
		return true;
    }
	
}
