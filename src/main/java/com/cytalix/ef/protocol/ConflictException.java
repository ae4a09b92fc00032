/*
 * Checked exception with an optional message and no further state.
 */
package com.cytalix.ef.protocol;

public class ConflictException extends Exception
{
  	public ConflictException()
      	{	}
  	public ConflictException(String msg) {
     	super(msg);
  	}
}
