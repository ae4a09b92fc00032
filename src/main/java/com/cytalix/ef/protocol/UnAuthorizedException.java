/*
 * Checked exception wrapping only an optional detail message.
 */
package com.cytalix.ef.protocol;

public class UnAuthorizedException extends Exception
{
  	public UnAuthorizedException()
      	{	}
  	public UnAuthorizedException(String msg) {
     	super(msg);
  	}
}
