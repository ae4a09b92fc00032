/*
 * Reads and writes Certificate records kept as encrypted files. loadCert loads an RSA private key
 * through KeyUtil, has an RsaFileUtil built on a TripleDesCBC cipher decrypt the file, decodes the
 * bytes as UTF-8 and parses them with Certificate.newCertificate. saveCert loads a symmetric key,
 * the private key and the public key, then passes cert.toString() to RsaFileUtil.byteEncrypt.
 * getEncryptedCert does the same encryption in memory with keys the caller has already loaded.
 * Checked failures become CryptoException with a code: E01, E02 and E03 for a missing symmetric,
 * public or private key file, E04 for other key read errors, E05 for certificate read errors, E06
 * for a bad key and E07 for a bad certificate file.
 */
package com.cytalix.commons.crypto;

import com.cytalix.commons.crypto.exceptions.CryptoException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 인증서를 생성하고 저장된(없어도)인증서를 읽어오는 경우
 *
 */
public class CertUtil {

	/**
	 * Holds no state; each method builds its own cipher and RsaFileUtil, so one instance can serve
	 * any number of calls.
	 */
	public CertUtil () {

	}

    /**
     * 인증서를 읽는다.
     * @param filename 인증서 위치
     * @param privKeyName 개인키 위치
     * @return 인증서 클래스
     * @throws CryptoException
     * @throws UnsupportedEncodingException
     */
    public Certificate loadCert(String filename, String privKeyName) 
    throws CryptoException, UnsupportedEncodingException {
        //대칭 암호화 클래스 생성
        ISymmetricCipher symAlg = new TripleDesCBC();
        //RsaFileUtil 클래스 생성
        RsaFileUtil rfu = new RsaFileUtil(symAlg);
        PrivateKey privKey = null;
        
        // Only the private key is needed to read. If the file holds some other object type, the
        // cast throws ClassCastException, which no catch below turns into a code.
        try {
            //개인키 로드
        	privKey = (PrivateKey)KeyUtil.loadKey(privKeyName);
        } catch (FileNotFoundException fe) {
        	throw new CryptoException("개인키를 읽는도중 에러가 발생했습니다.", "E03");
        } catch (IOException ie) {
        	throw new CryptoException("키를 읽는도중 에러가 발생했습니다.", "E04");
        } catch (ClassNotFoundException ce) {
        	throw new CryptoException("키파일이 올바르지 않습니다.", "E06");
        }
        
        byte[] certByte = null;
        
        // Cipher setup and padding failures all collapse into E07. The exceptions are an unusable
        // key (E06) and an I/O error (E05), so callers can tell a bad key from a damaged file.
        try {
            //인증서 문자열 획득
            certByte = rfu.getDecFileData(privKey, filename);
        } catch (InvalidKeyException ie) {
        	throw new CryptoException("키파일이 올바르지 않습니다.", "E06");
        } catch (IllegalBlockSizeException ie) {
        	throw new CryptoException("인증서 파일이 올바르지 않습니다.", "E07");
        } catch (BadPaddingException be) {
        	throw new CryptoException("인증서 파일이 올바르지 않습니다.", "E07");
        } catch (NoSuchAlgorithmException ne) {
        	throw new CryptoException("인증서 파일이 올바르지 않습니다.", "E07");
        } catch (NoSuchProviderException pe) {
        	throw new CryptoException("인증서 파일이 올바르지 않습니다.", "E07");
        } catch (NoSuchPaddingException pe) {
        	throw new CryptoException("인증서 파일이 올바르지 않습니다.", "E07");
        } catch (IOException ie) {
        	throw new CryptoException("인증서를 읽는도중 에러가 발생했습니다.", "E05");
        }

        //인증서 객체를 생성한다.
        Certificate cert = getCertificate(certByte);
        
        return cert;
    }
    
    /**
     * Parses bytes that must be the UTF-8 form of a string built by Certificate.toString().
     * UnsupportedEncodingException can only come from the charset name, and every Java platform
     * supports UTF-8.
     */
    public Certificate getCertificate (byte[] certByte) throws UnsupportedEncodingException {
    	Certificate cert = new Certificate();
    	String certString = new String(certByte, "UTF-8");
        try {
            cert.newCertificate(certString);
        } catch (Exception e) {
            e.printStackTrace();
            //TODO: 인증서가 정확하지 않을경우 에러
        }
    	return cert;
    }
    
    
    
    /**
     * 인증서를 암호화하여 저장한다.
     * @param filename 인증서가 저장될 위치
     * @param symKeyName 대칭키 존재위치
     * @param rsaPrivKeyName RSA 개인키 위치
     * @param rsaPubKeyName RSA 공개키 위치
     * @param cert 인증서 원본
     */
    public void saveCert(String filename, String symKeyName, String rsaPrivKeyName, String rsaPubKeyName, Certificate cert) throws CryptoException {
        //대칭 암호화 클래스 생성
        ISymmetricCipher symAlg = new TripleDesCBC();
        //RsaFileUtil 클래스 생성
        RsaFileUtil rfu = new RsaFileUtil(symAlg);
        
        Key symKey = null;
        PrivateKey privKey = null;
        PublicKey pubKey = null;
        
        // Keys load in the order symmetric, private, public, so when several files are missing,
        // the first one in that order decides the error code.
        try {
            //대칭키 획득
        	symKey = KeyUtil.loadKey(symKeyName);
        } catch (FileNotFoundException fe) {
        	throw new CryptoException("대칭키를 읽는도중 에러가 발생했습니다.", "E01");
        } catch (IOException ie) {
        	throw new CryptoException("키를 읽는도중 에러가 발생했습니다.", "E04");
        } catch (ClassNotFoundException ce) {
        	throw new CryptoException("키파일이 올바르지 않습니다.", "E06");
        }
        
        try {
            //개인키 로드
        	privKey = (PrivateKey)KeyUtil.loadKey(rsaPrivKeyName);
        } catch (FileNotFoundException fe) {
        	throw new CryptoException("개인키를 읽는도중 에러가 발생했습니다.", "E03");
        } catch (IOException ie) {
        	throw new CryptoException("키를 읽는도중 에러가 발생했습니다.", "E04");
        } catch (ClassNotFoundException ce) {
        	throw new CryptoException("키파일이 올바르지 않습니다.", "E06");
        }
        
        try {
            //공개키 로드
        	pubKey = (PublicKey)KeyUtil.loadKey(rsaPubKeyName);
        } catch (FileNotFoundException fe) {
        	throw new CryptoException("공개키를 읽는도중 에러가 발생했습니다.", "E02");
        } catch (IOException ie) {
        	throw new CryptoException("키를 읽는도중 에러가 발생했습니다.", "E04");
        } catch (ClassNotFoundException ce) {
        	throw new CryptoException("키파일이 올바르지 않습니다.", "E06");
        }
        
        // Every failure of the write, whatever its type, is reported as E06 even when the cause is
        // not the key.
        try {
            //인증서를 저장한다.
            rfu.byteEncrypt(symKey, privKey, pubKey, cert.toString(), filename);
        } catch (Exception e) {
        	throw new CryptoException("키파일이 올바르지 않습니다.", "E06");
        }
    }
    
    /**
     * Unlike saveCert, this takes keys that are already loaded and returns the encrypted bytes
     * instead of writing a file; any exception again becomes E06.
     */
    public byte[] getEncryptedCert(Key symKey, PrivateKey privKey, PublicKey pubKey, String certString) throws CryptoException {
    	//대칭 암호화 클래스 생성
        ISymmetricCipher symAlg = new TripleDesCBC();
        //RsaFileUtil 클래스 생성
        RsaFileUtil rfu = new RsaFileUtil(symAlg);
        try {
            //암호화된 인증서를 얻는다.
            return rfu.getEncryptedCert(symKey, privKey, pubKey, certString);
        } catch (Exception e) {
        	throw new CryptoException("키파일이 올바르지 않습니다.", "E06");
        }
    }
    
    public void validCert(Certificate cert) {
        //인증서 확인: 현재는 그냥 리턴한다.
    }
}
