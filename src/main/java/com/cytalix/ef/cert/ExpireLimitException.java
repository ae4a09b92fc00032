package com.cytalix.ef.cert;

/**
 * Checked exception signalling that the licence expiry rule rejected the operation.
 */
public class ExpireLimitException extends Exception
{

	public ExpireLimitException(){
		super();
	}

	public ExpireLimitException(String msg){
		super(msg);
	}
}
