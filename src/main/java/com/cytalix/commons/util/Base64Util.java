/*
 * Wraps the MIME encoder and decoder of java.util.Base64. String input is first turned into bytes
 * in a named charset, or UTF-8 through CharsetUtil by default, and byte input to decode is first
 * read as text in a charset.
 */
package com.cytalix.commons.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import java.util.Base64;

/**
 * Base64 helpers over the MIME codecs of java.util.Base64; the encoder breaks long output into lines of 76 characters.
 */
public class Base64Util {

	public static String getEncData(String data, String encType) throws UnsupportedEncodingException {
		Base64.Encoder encoder = Base64.getMimeEncoder();
		// String.getBytes throws UnsupportedEncodingException when encType is not a charset name
		// the JVM knows.
		String base64 = encoder.encodeToString(data.getBytes(encType));
		encoder = null;
		return base64;
	}

	public static String getEncData(String data) throws UnsupportedEncodingException {
		return getEncData(data, CharsetUtil.ENCTYPE_DEFAULT);
	}

	public static String getEncData(byte[] byteData) {
		Base64.Encoder encoder = Base64.getMimeEncoder();
		String base64 = encoder.encodeToString(byteData);
		encoder = null;
		return base64;
	}

	public static byte[] getDecData(String data) throws UnsupportedEncodingException, IOException {
		Base64.Decoder decoder = Base64.getMimeDecoder();
		// The MIME decoder skips characters outside the Base64 alphabet, including the line breaks
		// the encoder inserts.
		byte[] raw = decoder.decode(data);
		return raw;
	}

	public static byte[] getDecData(byte[] byteData) throws UnsupportedEncodingException, IOException {
		return getDecData(byteData, CharsetUtil.ENCTYPE_DEFAULT);
	}
	public static byte[] getDecData(byte[] byteData, String encType) throws UnsupportedEncodingException, IOException {
		Base64.Decoder decoder = Base64.getMimeDecoder();
		byte[] raw = decoder.decode(new String(byteData, encType));
		return raw;
	}
}
