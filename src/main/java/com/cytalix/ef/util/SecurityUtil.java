/*
 * Groups cryptographic helpers: DES string and file encryption with a key kept in a serialized key
 * file, DES with a key derived from a fixed string, MD5 digests in Base64 or hex, ARIA file
 * encryption handed to Aria, and password generation and validation. getKey loads the file key
 * once into the static key field, and encrypt, decrypt and cryptFile reuse it; if the file is
 * missing, makeKey creates it first. Encrypted strings are MIME Base64 so they can travel as text.
 * The password generator and validator build the same table of forbidden character runs.
 */
package com.cytalix.ef.util;

import com.cytalix.commons.util.Base64Util;
import com.cytalix.ef.config.Conf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import kr.re.nsri.aria.Aria;

import java.util.Base64;

public class SecurityUtil {
	
	private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(SecurityUtil.class);
	
	private static final int BUFFER_SIZE = 1024*8;
	private static final String DEFAULT_KEY_FILE = "default.key";
	/**
	 * Cached DES key shared by every file-key encrypt and decrypt call; it stays null until getKey
	 * loads it.
	 */
	private static Key key = null;
	
	public static File makeKey(){
		return makeKey(DEFAULT_KEY_FILE);
	}
	
	/**
	 * Generates a random DES key and writes it as a serialized object to filename. On failure the
	 * exception is only printed and the File is still returned, so callers have to check exists(),
	 * as getKey does.
	 */
	public static File makeKey(String filename){
		ObjectOutputStream out = null;
		File file = null;
		try {
			file = new File(filename);
			
			// DES 알고리즘을 위한 KeyGenerator 생성
	         KeyGenerator kg = KeyGenerator.getInstance("DES");
	
	         // 난수 생성을 위한 SecureRandom 객체
	         kg.init(new SecureRandom());
	
	         // 키 생성
	         Key key = kg.generateKey();
	         
	         out = new ObjectOutputStream(new FileOutputStream(file));
	         out.writeObject(key);
	         
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if (out != null) out.close();
			} catch (IOException e) {}
		}
		return file;
	}
	
	/**
	 * Returns the cached key if present; otherwise loads, or first creates, the default key file.
	 */
	public static Key getKey() throws Exception{
		if(key != null){
			return key;
		}
		return getKey(DEFAULT_KEY_FILE);
	}
	
	/**
	 * Once key is set, later calls return it whatever filename is passed, so the first file loaded
	 * serves the rest of the process. A missing file is created through makeKey and then read
	 * back; any read or cast failure is rethrown as IllegalStateException.
	 */
	public static Key getKey(String filename){
		ObjectInputStream in = null;
		try {
			if(key == null){

				File file = new File(filename);
				if(!file.exists()){
					file = makeKey(filename);
				}
				
				// makeKey can fail without throwing, so existence is checked again; if the file
				// still is not there, key stays null and null is returned.
				if(file.exists()){
					in = new ObjectInputStream(new FileInputStream(filename));
			        key = (Key) in.readObject();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("Unable to load key: " + filename, e);
		}finally{
			try {
				if (in != null) in.close();
			} catch (IOException e) {}
		}
		return key;
	}
 	
 	/**
 	 * Encrypts the UTF-8 bytes with DES/ECB/PKCS5 under the file key, then MIME Base64 encodes
 	 * them. Example: 10 ASCII characters are 10 bytes, padded to 16 bytes of ciphertext, giving 24
 	 * Base64 characters. Null or empty input returns an empty string without loading the key.
 	 */
 	public static String encrypt(String str) throws Exception
	{
 		if(str == null || str.length() == 0){
 			return "";
 		}else{
 			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
 			cipher.init(Cipher.ENCRYPT_MODE, getKey());
 			String amalgam = str;
 			byte[] inputBytes = amalgam.getBytes("UTF8");
 			byte[] outputBytes = cipher.doFinal(inputBytes);

 			// The MIME encoder breaks output into 76-character lines with CRLF, which the MIME
 			// decoder in decrypt skips over.
 			Base64.Encoder encoder = Base64.getMimeEncoder();
 			String outputStr = encoder.encodeToString(outputBytes);
 			return outputStr;
 		}
	}
 	
 	/**
 	 * Reverses encrypt and needs the same key that encrypt used; null or empty input returns an
 	 * empty string.
 	 */
 	public static String decrypt(String str) throws Exception
	{
 		if(str == null || str.length() == 0){
 			return "";
 		}else{
 			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
 			cipher.init(Cipher.DECRYPT_MODE, getKey());

 			Base64.Decoder decoder = Base64.getMimeDecoder();
 			byte[] inputBytes = decoder.decode(str);
 			byte[] outputStr = cipher.doFinal(inputBytes);
 			
 			String strResult = new String(outputStr, "UTF8");
			return strResult;
 		}
	}
 	
 	public static void encryptFile(String infile, String outfile){
 		cryptFile(infile, outfile, Cipher.ENCRYPT_MODE);
 	}
 	
 	public static void decryptFile(String infile, String outfile){
 		cryptFile(infile, outfile, Cipher.DECRYPT_MODE);
 	}
 	
 	/**
 	 * Streams infile to outfile, calling doFinal on each read chunk, so every chunk is padded and
 	 * processed on its own. Encrypting an 8192-byte chunk gives 8200 bytes, because PKCS5 adds a
 	 * full 8-byte block to input that is already a multiple of 8. Decryption therefore reads up to
 	 * 8200 bytes at a time, so each read lines up with one encrypted chunk. Errors are printed and
 	 * rethrown as RuntimeException.
 	 */
 	public static void cryptFile(String infile, String outfile, int mode)
	{
 		FileInputStream in = null;
 		FileOutputStream out = null;
 		try{
 			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
 			
 			cipher.init(mode, getKey());
 			
 			in = new FileInputStream( infile );
 			out = new FileOutputStream( outfile );

 			byte[] buffer = null;
 			if( mode == Cipher.ENCRYPT_MODE ){
 				buffer = new byte[ BUFFER_SIZE ];
 			}else{
 				buffer = new byte[ BUFFER_SIZE + 8 ]; //DES 블록수의 증가로 8바이트 더 준다.
 			}
 			//암호화 또는 해독
 			byte[] fbuffer = null;
 			int length;
 			while( (length=in.read(buffer))!=-1 ) {
 				fbuffer = cipher.doFinal(buffer,0,length);
 				out.write(fbuffer);
 			}
 			
 		}catch(Exception e){
 			e.printStackTrace();
 			throw new RuntimeException(e);
 		}finally{
 			try {
 				if (in != null) in.close();
 			} catch (IOException e) {}
 			try {
 				if (out != null) out.close();
 			} catch (IOException e) {}
 		}
	}
 	
 	
 	/**
     * 지정된 입력값을 알고리즘을 이용해서 해쉬한다.
     * @param String alg - 사용할 알고리즘. 보통 SHA, 또는 MD5를 사용
     * @param byte[] input - 해쉬 처리될 값
     * 
     * @returns byte[] 해쉬된 결과값
     */
    public static byte[] digest (String alg, byte[] input) throws NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance(alg);
        
        return md.digest(input);
    }

    /**
     * 전달된 문자열을 해쉬한 결과를 Base64 인코딩된 문자열로 변환 받는다.
     * 
     * @param String input - 해쉬 처리될 값
     * 
     * @return String 
     */
    public static String getCryptoMD5Encode(String input) throws Exception
    {
		String result = "";

		if (input == null) {
			throw new Exception("Can't conver to Message Digest 5 String value!!");
		} else {
			// input.getBytes() uses the platform default charset, so non-ASCII text can hash
			// differently on hosts with different defaults.
			byte[] ret = digest("MD5", input.getBytes());
			result = Base64Util.getEncData(ret);
		}
		
		return result;
    }

    /**
     * 전달된 문자열을 해쉬한 결과를 Base16 인코딩된 문자열로 변환 받는다.
     * 
     * @param String input - 해쉬 처리될 값
     * 
     * @return String 
     */
    public static String getCryptoMD5 (String input) throws Exception
    {
		String temp = "", result = "";

		if (input == null) {
			throw new Exception("Can't conver to Message Digest 5 String value!!");
		} else {
			byte[] ret = digest("MD5", input.getBytes());
			// Hex-encodes the 16 MD5 bytes into 32 lowercase characters; & 0xff turns a negative
			// byte such as -1 into 255 ("ff"), and single digits get a leading zero, e.g. 10
			// becomes "0a".
			for (int i = 0; i < ret.length; i++) {
				temp = Integer.toHexString(ret[i] & 0xff);
				if (temp.length()<2) temp = "0" + temp;
		    		result += temp;
		    }
		}
		
		return result;
    }
    
    /**
     * Gives the same 32-character hex MD5 as getCryptoMD5 but in uppercase, e.g. byte 10 becomes
     * "0A" and byte -1 becomes "FF".
     */
    public static String getMD5HashString(String strSource){
		String strHashString	= "";
		MessageDigest md5		= null;
		
		try{
			md5 = MessageDigest.getInstance("MD5");
		}catch(Exception ex){
		}
		
		byte[] byteCertify  = strSource.getBytes();
		
		md5.update(byteCertify);
		byte[] hash = md5.digest();
		for(int i = 0; i < hash.length; i++){
			int v = hash[i] & 0xFF;
			if(v < 16)	strHashString += "0";
			
			strHashString += Integer.toString(v, 16).toUpperCase();
		}
		
		return strHashString;
	}
    
    /**
     * Both ARIA helpers pass Conf.getCryptoRatio() and return Aria's boolean result unchanged.
     */
    public static boolean encryptFileByARIA(File plain, File crypto){
    	return (Aria.encryptFile(plain, crypto, Conf.getCryptoRatio()));
    }

    public static boolean decryptFileByARIA(File crypto, File plain){
    	return Aria.decryptFile(crypto, plain, Conf.getCryptoRatio());
    }
    
    /**
     * Builds a 9-character password one character at a time from four classes drawn with equal
     * chance: index 0 is A-Z (65 plus 0..25), 1 is a-z (97 plus 0..25), 2 is digits (48 plus
     * 0..9), 3 is one of the 12 SpecialChar entries. A candidate is redrawn if it would make three
     * equal characters in a row, or if the previous character followed by it appears inside any
     * run in passwdList, such as "ab", "ba" or the keyboard pair "qw".
     */
    public static String getRandomPasswd() {
        StringBuffer sb = new StringBuffer();
        int[] asciiStart = { 65, 97, 48, 0 }; // 아스키 코드 A~Z(대문자), a~z(소문자), 0~9, 특수문자 배열 인덱스
        int[] asciiCode = asciiStart; // 아스키 코드 지정
        int[] asciiBound = { 26, 26, 10, 12 }; // 아스키 코드 경계 (0~9 : 48~57, A~Z : 65~90, a~z : 97~122)
        String[] SpecialChar = {"!","@","#","$","%","^","&","*","-","=","?","~"};
        StringBuilder sb_num = new StringBuilder("0123456789");
        StringBuilder sb_Low = new StringBuilder("abcdefghijklmnopqrstuvwxyz");
        StringBuilder sb_UPP = new StringBuilder("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        StringBuilder sb_con0 = new StringBuilder( "~!@#$%^&*()_+" );
        StringBuilder sb_con1 = new StringBuilder( "`1234567890-=" );
        StringBuilder sb_con2 = new StringBuilder( "QWERTYUIOP{}|" );
        StringBuilder sb_con3 = new StringBuilder( "ASDFGHJKL:\"" );
        StringBuilder sb_con4 = new StringBuilder( "ZXCVBNM<>?" );
        StringBuilder sb_con5 = new StringBuilder( "qwertyuiop[]" );
        StringBuilder sb_con6 = new StringBuilder( "asdfghjkl;'" );
        StringBuilder sb_con7 = new StringBuilder( "zxcvbnm,./" );
        List<String> passwdList = new ArrayList<>();
        passwdList.add(sb_num.toString());
        // reverse() changes the builder in place, so each forward string has to be added before
        // its reversed twin.
        passwdList.add(sb_num.reverse().toString());
        passwdList.add(sb_Low.toString());
        passwdList.add(sb_Low.reverse().toString());
        passwdList.add(sb_UPP.toString());
        passwdList.add(sb_UPP.reverse().toString());
        passwdList.add(sb_con0.toString());
        passwdList.add(sb_con0.reverse().toString());
        passwdList.add(sb_con1.toString());
        passwdList.add(sb_con1.reverse().toString());
        passwdList.add(sb_con2.toString());
        passwdList.add(sb_con2.reverse().toString());
        passwdList.add(sb_con3.toString());
        passwdList.add(sb_con3.reverse().toString());
        passwdList.add(sb_con4.toString());
        passwdList.add(sb_con4.reverse().toString());
        passwdList.add(sb_con5.toString());
        passwdList.add(sb_con5.reverse().toString());
        passwdList.add(sb_con6.toString());
        passwdList.add(sb_con6.reverse().toString());
        passwdList.add(sb_con7.toString());
        passwdList.add(sb_con7.reverse().toString());
        Random random = new SecureRandom();
        int arrayNum = 0;
        int randomNum = 0;
        int selNum = 0;
        String nowChar = "";
        String beforChar = "";
        String oldChar = "";
        boolean isConsecutive = false;
        for (int i = 0; i < 9; i++)
        {
        // oldChar and beforChar hold the two characters before the current position; they shift at
        // the top of each outer step so the triple check compares positions i-2, i-1 and i.
        if (i > 1) { oldChar = beforChar; }
        if (i > 0) { beforChar = nowChar; }
        while(true){
             isConsecutive = false;
             arrayNum = random.nextInt(4); // arrayNum 은 0(대문자), 1(소문자), 2(숫자), 3(특수문자) 이 될 수 있다.
             randomNum = random.nextInt(asciiBound[arrayNum]); // 각 경계의 범위에서 하나를 얻어낸다.
             selNum = randomNum + asciiCode[arrayNum]; // 위에서 구한 경계에 얻어낸 값을 더한다. 이때 randomNum 는 개별 경계범위(26, 26, 10, 12) 중 하나의 값이 될 수 있다.
             // For class 3 the start is 0, so selNum is 0..11 and indexes SpecialChar directly;
             // the other classes cast the ASCII code to a char.
             nowChar = (arrayNum != 3 ? Character.valueOf((char) selNum) : SpecialChar[selNum]).toString();
             //직전 문자와 이어지는 연속 문자인지 비교
             if (i > 0) {
                    for (int c = 0; c < passwdList.size(); c++) {
                        if (passwdList.get(c).indexOf(beforChar + nowChar) != -1) {
                            isConsecutive = true;
                        }
                    }
             }
             // At i = 0 both earlier characters are still empty, so the first draw is always kept.
             if (!(((oldChar.equals(beforChar)) && (beforChar.equals(nowChar))) || (isConsecutive)) )
                  { 
                  break; 
                  }
            }
            sb.append(nowChar.toCharArray());
        }
        return sb.toString();
    }
    
    /**
     * Derives a DES key from the bytes of a fixed string; DESKeySpec uses the first 8 bytes, so
     * every call yields the same key without any key file.
     */
    public static Key getConstKey() throws Exception{
    	String defaultStr = "REPLACE_WITH_KEY";
		SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
		byte[] tmp = defaultStr.getBytes();
		DESKeySpec dks = new DESKeySpec(tmp);
		return skf.generateSecret(dks);
    }
    
    /**
     * Same steps as encrypt but under getConstKey, so decryptWithConst can read the result on any
     * host without a key file.
     */
    public static String encryptWithConst(String str) throws Exception
	{
 		if(str == null || str.length() == 0){
 			return "";
 		}else{
 			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
 			cipher.init(Cipher.ENCRYPT_MODE, getConstKey());
 			String amalgam = str;
 			byte[] inputBytes = amalgam.getBytes("UTF8");
 			byte[] outputBytes = cipher.doFinal(inputBytes);

 			Base64.Encoder encoder = Base64.getMimeEncoder();
 			String outputStr = encoder.encodeToString(outputBytes);
 			return outputStr;
 		}
	}
    
    public static String decryptWithConst(String str) throws Exception
  	{
  		if(str == null || str.length() == 0){
  			return "";
  		}else{
  			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
  			cipher.init(Cipher.DECRYPT_MODE, getConstKey());

  			Base64.Decoder decoder = Base64.getMimeDecoder();
  			byte[] inputBytes = decoder.decode(str);
  			byte[] outputStr = cipher.doFinal(inputBytes);
  			
  			String strResult = new String(outputStr, "UTF8");
 			return strResult;
  		}
 	}
    
    /**
     * Returns a map whose result is a Boolean and whose msg is a String, stopping at the first
     * rule that fails: length under 9, then a missing letter, special or digit, then three equal
     * characters in a row, then a 3-character window found in validationList. Example: "xyz!Q1w2e"
     * passes the length and regex checks but fails at its first window "xyz", which lies inside
     * the lowercase alphabet, so msg is "consecutive characters".
     */
    public static Map<String, Object> validationPassword(String passwd){
		
    	Map<String, Object> returnMap = new HashMap<String,Object>();
    	
    	StringBuilder sb_num   = new StringBuilder( "0123456789" );
    	StringBuilder sb_Low   = new StringBuilder( "abcdefghijklmnopqrstuvwxyz" );
    	StringBuilder sb_UPP   = new StringBuilder( "ABCDEFGHIJKLMNOPQRSTUVWXYZ" );
    	StringBuilder sb_con0 = new StringBuilder( "~!@#$%^&*()_+" );
    	StringBuilder sb_con1 = new StringBuilder( "`1234567890-=" );
    	StringBuilder sb_con2 = new StringBuilder( "QWERTYUIOP{}|" );
    	StringBuilder sb_con3 = new StringBuilder( "ASDFGHJKL:\"" );
    	StringBuilder sb_con4 = new StringBuilder( "ZXCVBNM<>?" );
    	StringBuilder sb_con5 = new StringBuilder( "qwertyuiop[]" );
        StringBuilder sb_con6 = new StringBuilder( "asdfghjkl;'" );
        StringBuilder sb_con7 = new StringBuilder( "zxcvbnm,./" );
        List<String> validationList = new ArrayList<String>();
        validationList.add(sb_num.toString());
        validationList.add(sb_num.reverse().toString());
        validationList.add(sb_Low.toString());
        validationList.add(sb_Low.reverse().toString());
        validationList.add(sb_UPP.toString());
        validationList.add(sb_UPP.reverse().toString());
        validationList.add(sb_con0.toString());
        validationList.add(sb_con0.reverse().toString());
        validationList.add(sb_con1.toString());
        validationList.add(sb_con1.reverse().toString());
        validationList.add(sb_con2.toString());
        validationList.add(sb_con2.reverse().toString());
        validationList.add(sb_con3.toString());
        validationList.add(sb_con3.reverse().toString());
        validationList.add(sb_con4.toString());
        validationList.add(sb_con4.reverse().toString());
        validationList.add(sb_con5.toString());
        validationList.add(sb_con5.reverse().toString());
        validationList.add(sb_con6.toString());
        validationList.add(sb_con6.reverse().toString());
        validationList.add(sb_con7.toString());
        validationList.add(sb_con7.reverse().toString());
    	
    	if(passwd.length() < 9){ //패스워드 길이 확인
    		returnMap.put("result", false);
    		returnMap.put("msg", "password length error");
    		return returnMap;
    	}
    	// The lookaheads require at least one letter, one of ! @ # $ % ^ * + = -, and one digit
    	// anywhere; & and ? are not in this class, and .{8,} is already met after the length
    	// check.
    	String regxString = "(?=.*[a-zA-Z])(?=.*[!@#$%^*+=-])(?=.*[0-9]).{8,}"; //영문자, 특수문자, 숫자 유무 검사 
    	Pattern pattern = Pattern.compile(regxString);
    	Matcher m = pattern.matcher(passwd);
    	if (!m.find()) {    //영문자, 특수문자, 숫자 유무 검사        
    		returnMap.put("result", false);
    		returnMap.put("msg", "regular expression");
    		return returnMap;
    	}
    	String sss = "";
    	// The bound length-2 keeps every window i..i+2 in range; a 9-character password gives 7
    	// windows.
    	for(int i = 0; i<passwd.length()-2; i++){
    		sss = String.valueOf(passwd.charAt(i)) + String.valueOf(passwd.charAt(i+1)) + String.valueOf(passwd.charAt(i+2));
    		if(passwd.charAt(i) == passwd.charAt(i+1) && passwd.charAt(i) == passwd.charAt(i +2)){
    			returnMap.put("result", false);
        		returnMap.put("msg", "same characters");
        		return returnMap;
    		}
    		// 3개 연속 문자확인
    		for (int j = 0; j < validationList.size(); j++) {
    			if (validationList.get(j).indexOf(sss) != -1) {
    				returnMap.put("result", false);
            		returnMap.put("msg", "consecutive characters");
            		return returnMap;
    			}
    		}

    	}
    	returnMap.put("result", true);
		returnMap.put("msg", "success");
	  	return returnMap;
    }

}
