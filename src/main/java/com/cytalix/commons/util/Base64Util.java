package com.cytalix.commons.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * Base64 helpers over sun.misc codecs; the encoder breaks long output into lines of 76 characters.
 */
public class Base64Util {

	/**
	 * The text is turned into bytes with encType before encoding, so the decoder must use the same
	 * charset.
	 */
	public static String getEncData(String data, String encType) throws UnsupportedEncodingException {
		BASE64Encoder encoder = new BASE64Encoder();
		String base64 = encoder.encode(data.getBytes(encType));
		encoder = null;
		return base64;
	}

	public static String getEncData(String data) throws UnsupportedEncodingException {
		return getEncData(data, CharsetUtil.ENCTYPE_DEFAULT);
	}

	public static String getEncData(byte[] byteData) {
		BASE64Encoder encoder = new BASE64Encoder();
		String base64 = encoder.encode(byteData);
		encoder = null;
		return base64;
	}

	public static byte[] getDecData(String data) throws UnsupportedEncodingException, IOException {
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] raw = decoder.decodeBuffer(data);
		return raw;
	}

	public static byte[] getDecData(byte[] byteData) throws UnsupportedEncodingException, IOException {
		return getDecData(byteData, CharsetUtil.ENCTYPE_DEFAULT);
	}
	/**
	 * The bytes are read as encType text first, then decoded from Base64.
	 */
	public static byte[] getDecData(byte[] byteData, String encType) throws UnsupportedEncodingException, IOException {
		BASE64Decoder decoder = new BASE64Decoder();
		byte[] raw = decoder.decodeBuffer(new String(byteData, encType));
		return raw;
	}
}
