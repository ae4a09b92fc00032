/*
 * Builds and restores keys for the crypto classes: random or seed-derived DES and DESede keys,
 * generic secret keys from a generator or from raw bytes, and RSA key pairs from the Bouncy Castle
 * provider. The static block registers that provider when the class loads. The RSA generator and
 * both key factories need it because they ask for it by the name "BC". Encoded RSA keys are
 * rebuilt through KeyFactory. Any Key can also be written with Java serialization to a file or
 * byte array and read back by loadKey or loadKeyFromByte.
 */
package com.cytalix.commons.crypto;

import com.cytalix.commons.util.hash.HashUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KeyUtil
{

	public static String DES = "DES";
	public static String DESede = "DESede";
	public static String RSA = "RSA";
	
	public static final int KEYSIZE_1024 = 1024;
	public static final int KEYSIZE_2048 = 2048;
	public static final int KEYSIZE_DEFAULT = KEYSIZE_1024;
	
	static
	{
		// Looks the provider up by name first, so a Bouncy Castle provider that is already
		// installed is reused; without one, the getInstance(..., "BC") calls below throw
		// NoSuchProviderException.
		Provider provider = Security.getProvider("BC");
		if ( provider == null) 
		{
			Security.addProvider(new BouncyCastleProvider());
		}
	}
	
	/**
	 * KeyGenerator picks its default key size for the algorithm. The encoded bytes are then copied
	 * into a SecretKeySpec, so the result has the same form as the output of getKeyByEncoded.
	 */
	public static Key getRandomKey(String algor) throws NoSuchAlgorithmException
	{
		KeyGenerator kgen = KeyGenerator.getInstance(algor);
		SecretKey skey = kgen.generateKey();
		byte[] raw = skey.getEncoded();
		
		SecretKeySpec skeySpec = new SecretKeySpec(raw, algor);
		return skeySpec;
	}
	
	/**
	 * Wraps the bytes without checking their length against the algorithm, so a wrong length only
	 * shows up when a cipher is initialised with the key. Null or empty bytes make SecretKeySpec
	 * throw IllegalArgumentException.
	 */
	public static Key getKeyByEncoded(byte[] encoded, String algor)
	{
		SecretKeySpec skeySpec = new SecretKeySpec(encoded, algor);
		return skeySpec;
	}	
	
	public static Key getDesKey(String keySeed) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		// DESKeySpec reads only the first 8 bytes of the hash and throws InvalidKeyException if it
		// has fewer, so the same seed string gives the same key on each call.
		DESKeySpec keySpec = new DESKeySpec(HashUtil.getHash("SHA-1", keySeed));
		SecretKey key = SecretKeyFactory.getInstance(DES).generateSecret(keySpec);
		return key;		
	}
	
	public static Key getDesedeKey(String keySeed) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		// DESedeKeySpec takes the first 24 bytes, which are three 8-byte DES subkeys, and throws
		// InvalidKeyException if the hash is shorter.
		DESedeKeySpec keySpec = new DESedeKeySpec(HashUtil.getHash("SHA-256", keySeed));
		SecretKey key = SecretKeyFactory.getInstance(DESede).generateSecret(keySpec);
		return key;		
	}	
	
	public static Key getDesKey() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		// 8 bytes is exactly one DES key, so DESKeySpec uses every generated byte.
		byte[] rndByte = SecureRandom.getInstance("SHA1PRNG").generateSeed(8);
		DESKeySpec keySpec = new DESKeySpec(rndByte);
		SecretKey key = SecretKeyFactory.getInstance(DES).generateSecret(keySpec);
		return key;		
	}
	
	public static Key getDesedeKey() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		// 24 bytes fill all three DESede subkeys.
		byte[] rndByte = SecureRandom.getInstance("SHA1PRNG").generateSeed(24);
		DESedeKeySpec keySpec = new DESedeKeySpec(rndByte);
		SecretKey key = SecretKeyFactory.getInstance(DESede).generateSecret(keySpec);
		return key;		
	}
		
	
	/**
	 * Unlike getDesKey(String), the key length comes from the generator's default for alg. The key
	 * bits come from a SecureRandom of algorithm hashRndAlg that is seeded with the hash of
	 * strKeySeed.
	 */
	public static Key getSeedKey(String strKeySeed, String alg, String hashAlg, String hashRndAlg) throws NoSuchAlgorithmException
	{
		Key key = null;
	    
	    KeyGenerator keygenerator = null;
	    	keygenerator = KeyGenerator.getInstance(alg);
	    byte[] seed = HashUtil.getHash(hashAlg, strKeySeed);

	    SecureRandom random = SecureRandom.getInstance(hashRndAlg);
	    random.setSeed(seed);
	    
	    // Must come after setSeed so that the generator draws from the seeded source.
	    keygenerator.init(random);
	    key = keygenerator.generateKey();
	    return key;
	}	

	public static KeyPair getRsaKeyPair() throws NoSuchAlgorithmException , NoSuchProviderException{
		KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA,"BC");
		// Fixed at 1024 bits; the overload below takes KEYSIZE_2048 or any other size.
		generator.initialize(KEYSIZE_1024);

		return generator.generateKeyPair();
	}

	public static KeyPair getRsaKeyPair(int keysize) throws NoSuchAlgorithmException , NoSuchProviderException{
		KeyPairGenerator generator = KeyPairGenerator.getInstance(RSA,"BC");
		generator.initialize(keysize);

		return generator.generateKeyPair();
	}	
		
	/**
	 * Expects PKCS#8 DER bytes, the form that getEncoded returns for an RSA private key; bytes in
	 * any other form throw InvalidKeySpecException.
	 */
	public static PrivateKey getPrivateKeyByEncoded(byte[] encoded) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException{

		PKCS8EncodedKeySpec pk8 = new PKCS8EncodedKeySpec(encoded);
		KeyFactory keyFactory = KeyFactory.getInstance("RSA","BC");
		PrivateKey prvKey = keyFactory.generatePrivate(pk8);
		return prvKey;
	}

	/**
	 * Expects X.509 SubjectPublicKeyInfo DER bytes, the form that getEncoded returns for an RSA
	 * public key.
	 */
	public static PublicKey getPublicKeyByEncoded(byte[] encoded) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException{

		X509EncodedKeySpec x509Key = new X509EncodedKeySpec(encoded);
		KeyFactory keyFactory=KeyFactory.getInstance("RSA","BC");
		PublicKey pubKey = keyFactory.generatePublic(x509Key);
		return	pubKey;
	}		

	  /**
	   * Writes the whole key object with Java serialization. Only loadKey and loadKeyFromByte read
	   * this form back, not the encoded-key methods above.
	   */
	  public static void saveKey(Key key, String filename) throws FileNotFoundException, IOException
	  {
	    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filename));
	    out.writeObject(key);
	    out.close();
	  }

	  public static byte[] exportKeyToStream(Key key) throws IOException
	  {
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  ObjectOutputStream out = new ObjectOutputStream(baos);
		    out.writeObject(key);
		  return baos.toByteArray();
	  }
	  
	  /**
	   * Reads the form written by exportKeyToStream. If the stream holds an object that is not a
	   * Key, the cast throws ClassCastException.
	   */
	  public static Key loadKeyFromByte(byte[] keyByte) throws IOException, ClassNotFoundException
	  {
	  	ByteArrayInputStream bais = new ByteArrayInputStream(keyByte);
	    ObjectInputStream in = new ObjectInputStream(bais);
	    Key key = (Key)in.readObject();
	    in.close();
	    return key;
	  }	  

	  public static Key loadKey(String filename) throws FileNotFoundException, IOException, ClassNotFoundException
	  {
	    FileInputStream fis = new FileInputStream(filename);
	    try
	    {
	    	ObjectInputStream in = new ObjectInputStream(fis);
	    	Key key = (Key)in.readObject();
	    	in.close();
	    	return key;
	    }
	    finally
	    {
	    	// Closes the file even when reading or the cast fails.
	    	fis.close();
	    }
	  }	
	  
}
