package com.cytalix.ef.config;

/**
 * 유효하지 않은 전송 라이센스에 대해서 발생되는 예외 클래스입니다.<br>
 */
public class InvalidLicenseException extends Exception {
	/**
	 * Creates the exception with no message; getMessage() then returns null.
	 */
	public InvalidLicenseException() {
		super();
	}
	/**
	 * <P>빈(empty) 아닌 메세지를 갖는 예외를 발생시킵니다.
	 * Throws an exception with more information
	 *
	 * @param msg     exception message
	 */
	public InvalidLicenseException(String msg) {
		super(msg);
	}
}
