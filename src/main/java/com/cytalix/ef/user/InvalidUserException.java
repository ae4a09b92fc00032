/*
 * Checked exception that carries only a message; removeGuest declares it.
 */
package com.cytalix.ef.user;

public class InvalidUserException extends Exception {

	public InvalidUserException(String msg) {
		super(msg);

	}
}
