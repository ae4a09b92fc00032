package com.cytalix.commons.crypto.exceptions;

/**
 * Crypto/licence error; the message leads with one of the codes of {@link ExceptionMessage} (E01 ~ E07).
 */
public class CryptoException extends Exception {

	private static final long serialVersionUID = 1L;

	public CryptoException(String message, String code) {
		super("[" + code + "] " + message);
	}
}
