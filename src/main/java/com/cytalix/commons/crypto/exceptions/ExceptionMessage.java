/*
 * Holds paired constants for key and certificate failures: each _MESSAGE field is Korean display
 * text and its matching _CODE field is a short code from E01 to E07, so a caller can report both
 * together.
 */
package com.cytalix.commons.crypto.exceptions;

/** ******************************************************************
 *	License Program Exception Code
 *******************************************************************/

public class ExceptionMessage {
	public static final String KEYNOTFOUND_SYMKEY_MESSAGE	= "대칭키를 읽는도중 에러가 발생했습니다.";
	public static final String KEYNOTFOUND_SYMKEY_CODE		= "E01";
	
	public static final String KEYNOTFOUND_PUBKEY_MESSAGE	= "공개키를 읽는도중 에러가 발생했습니다.";
	public static final String KEYNOTFOUND_PUBKEY_CODE		= "E02";
	
	public static final String KEYNOTFOUND_PRIVKEY_MESSAGE	= "개인키를 읽는도중 에러가 발생했습니다.";
	public static final String KEYNOTFOUND_PRIVKEY_CODE		= "E03";
	
	/**
	 * E04 is the general key read error, apart from the symmetric, public and private key cases
	 * above.
	 */
	public static final String KEYIO_MESSAGE				= "키를 읽는도중 에러가 발생했습니다.";
	public static final String KEYIO_CODE					= "E04";
	
	public static final String CERTIO_MESSAGE				= "인증서를 읽는도중 에러가 발생했습니다.";
	public static final String CERTIO_CODE					= "E05";
	
	/**
	 * E06 and E07 cover a key or certificate file with bad contents, as opposed to a failed read.
	 */
	public static final String BADKEYFILE_MESSAGE			= "키파일이 올바르지 않습니다.";
	public static final String BADKEYFILE_CODE				= "E06";
	
	public static final String BADCERTFILE_MESSAGE			= "인증서 파일이 올바르지 않습니다.";
	public static final String BADCERTFILE_CODE				= "E07";
	
}
