package com.cytalix.ef.cert;

/**
 * Checked exception thrown when the validator reports a non-zero server-key status.
 */
public class ServerkeyValidateException extends Exception {

	public ServerkeyValidateException(){
		super();
	}

	public ServerkeyValidateException(String msg){
		super(msg);
	}
}
