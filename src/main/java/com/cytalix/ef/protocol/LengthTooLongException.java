/*
 * Checked exception carrying just the message given to its constructor.
 */
package com.cytalix.ef.protocol;

public class LengthTooLongException extends Exception
{
  	public LengthTooLongException()
      	{	}
  	public LengthTooLongException(String msg) {
     	super(msg);
  	}
}
