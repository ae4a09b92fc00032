/*
 * Exercises KeyUtil by generating keys, saving them as files in the working directory, and running
 * DES and DESede round trips through DesEcbWithSha1 with generated, loaded or rebuilt keys. main
 * runs testKeyGen and testKeyGen2, which write private.key, public.key, desede.key and des.key.
 * testKeySaveLoad and testKeyExport read those files back, so at least desede.key and des.key must
 * already exist when they run. Results are printed rather than asserted.
 */
package com.cytalix.commons.crypto;

import com.cytalix.commons.util.HexUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import junit.framework.TestCase;

public class KeyUtilTest extends TestCase
{
	public static void main(String[] args) throws NoSuchAlgorithmException, NoSuchProviderException, FileNotFoundException, IOException, InvalidKeyException, InvalidKeySpecException
	{
		// testKeyGen returns this so that the second call can be chained on the same instance.
		KeyUtilTest test = new KeyUtilTest().testKeyGen();
		test.testKeyGen2();
	}
	
	public KeyUtilTest testKeyGen() throws NoSuchAlgorithmException, NoSuchProviderException, FileNotFoundException, IOException
	{
		KeyPair kp = KeyUtil.getRsaKeyPair();
		PrivateKey pk = kp.getPrivate();
		PublicKey pubk = kp.getPublic();
		
		// The keys are serialized as objects, so loadKey later returns them as PrivateKey and
		// PublicKey; the casts in the load tests depend on this.
		KeyUtil.saveKey(pk, "private.key");
		KeyUtil.saveKey(pubk, "public.key");	
		return this;
	}
	
	public void testKeyGen2() throws FileNotFoundException, IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		Key key = KeyUtil.getDesedeKey();

		KeyUtil.saveKey(key, "desede.key");	
		KeyUtil.saveKey(KeyUtil.getDesKey(), "des.key");
	}
	
	public void testKeyDes() throws NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, IOException, InvalidKeySpecException
	{
		// Encoded with the platform default charset. new String(de) below decodes with the same
		// charset, so on one machine the printed text matches the input.
		String tmp = "테스트 문자열 ";
		Key key = KeyUtil.getDesKey();
		
		DesEcbWithSha1 des = new DesEcbWithSha1();
		
		String enStr = des.encrypt(key, tmp.getBytes());
		
		HexUtil.printToHex(key.getEncoded());
		// decrypt receives the bytes of the string that encrypt returned, not raw ciphertext.
		byte[] de = des.decrypt(key, enStr.getBytes());

		System.out.println(new String(de) );
	}
	
	public void testKeyDesede() throws NoSuchAlgorithmException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException, IOException, InvalidKeySpecException
	{
		String tmp = "테스트 문자열 ";
		Key key = KeyUtil.getDesedeKey("abc");
		
		// The cipher is built for DESede to match the key from getDesedeKey("abc").
		DesEcbWithSha1 des = new DesEcbWithSha1(KeyUtil.DESede);
		
		String enStr = des.encrypt(key, tmp.getBytes());
		
		HexUtil.printToHex(key.getEncoded());
		
		// Rebuilds the key from its encoded bytes and algorithm name. Both hex dumps show the same
		// bytes, and decrypting with the rebuilt key exercises it.
		key = KeyUtil.getKeyByEncoded(key.getEncoded(), key.getAlgorithm());
		HexUtil.printToHex(key.getEncoded());
		
		byte[] de = des.decrypt(key, enStr.getBytes());

		System.out.println(new String(de) );
	}	
	
	public void testKeySaveLoad() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException, ClassNotFoundException, IllegalBlockSizeException, BadPaddingException, IOException
	{
		String tmp = "암호화 대상 문자열";
		Key key2 = null;
		
		
		// Loads run in order, so a missing desede.key or des.key leaves key2 null and the
		// exception is rethrown. After des.key has loaded, later failures only print a trace; this
		// covers public.key2, which nothing here writes.
		try
		{
		KeyUtil.loadKey("desede.key");
		key2 = KeyUtil.loadKey("des.key");
		PrivateKey key3 = (PrivateKey)KeyUtil.loadKey("private.key");
		PublicKey key4 = (PublicKey)KeyUtil.loadKey("public.key");
		PublicKey key5 = (PublicKey)KeyUtil.loadKey("public.key2");
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();	
			if (key2 == null) throw e;
		}

		DesEcbWithSha1 des = new DesEcbWithSha1(KeyUtil.DES);
		
		String enStr = des.encrypt(key2, tmp.getBytes() );
		
		byte[] dec = des.decrypt(key2, enStr.getBytes());

		System.out.println(new String(dec) );			
	}	

	public void testKeyExport() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchProviderException, ClassNotFoundException, IllegalBlockSizeException, BadPaddingException, IOException
	{
		String tmp = "암호화 대상 문자열";
		Key key2 = null;

		try
		{
		KeyUtil.loadKey("desede.key");
		key2 = KeyUtil.loadKey("des.key");
		PrivateKey key3 = (PrivateKey)KeyUtil.loadKey("private.key");
		PublicKey key4 = (PublicKey)KeyUtil.loadKey("public.key");
		PublicKey key5 = (PublicKey)KeyUtil.loadKey("public.key2");
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();	
			if (key2 == null) throw e;
		}

		// Prints the serialized bytes that loadKeyFromByte would read back.
		byte[] b = KeyUtil.exportKeyToStream(key2);
		HexUtil.printToHex(b);
		
		DesEcbWithSha1 des = new DesEcbWithSha1(KeyUtil.DES);
		
		String enStr = des.encrypt(key2, tmp.getBytes() );
		
		byte[] dec = des.decrypt(key2, enStr.getBytes());

		System.out.println(new String(dec) );			
	}
	
}
