/*
 * Checked exception with an optional message and no fields of its own.
 */
package com.cytalix.ef.session;

/**
 * session 중복시 exception 발생
 */
public class SessionDuplicateException extends Exception{

	public SessionDuplicateException(){
		
	}

	public SessionDuplicateException(String msg){
		super(msg);
	}
}
