/*
 * Checked exception holding only an optional message.
 */
package com.cytalix.ef.protocol;

public class LengthRequiredException extends Exception
{
  	public LengthRequiredException()
      	{	}
  	public LengthRequiredException(String msg) {
     	super(msg);
  	}
}
