package com.cytalix.ef.resource;

/**
 * Checked exception, with or without a message.
 */
public class CreateFailureException extends Exception {
	/**
	 * Class constructor.
	 */
	public CreateFailureException() {
		// Do nothing
	}

	/**
	 * @param msg Exception message.
	 * Class constructor, takes an exception message as an argument.
	 */
	public CreateFailureException(String msg) {
		super(msg);
	}
}
