/*
 * Checked exception thrown when a request's host fails the licensed-domain check.
 */
package com.cytalix.ef.cert;

public class DomainValidateException extends Exception {

	public DomainValidateException(){
		super();
	}

	public DomainValidateException(String msg){
		super(msg);
	}
}
