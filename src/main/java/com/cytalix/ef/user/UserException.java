/*
 * Checked exception that carries only a message; callers must catch or declare it.
 */
package com.cytalix.ef.user;

public class UserException extends Exception{
	public UserException(String msg) {
		super(msg);
	}
}
