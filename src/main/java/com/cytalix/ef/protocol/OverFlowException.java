/*
 * Checked exception with an optional message and nothing else.
 */
package com.cytalix.ef.protocol;

public class OverFlowException extends Exception
{
  	public OverFlowException()
      	{	}
  	public OverFlowException(String msg) {
     	super(msg);
  	}
}
