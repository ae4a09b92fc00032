package com.cytalix.ef.cert;

/**
 * Checked exception representing a breach of the licensed user count.
 */
public class UserLimitException extends Exception
{

	public UserLimitException(){
		super();
	}

	public UserLimitException(String msg){
		super(msg);
	}
}
