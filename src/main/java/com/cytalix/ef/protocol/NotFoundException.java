/*
 * Checked exception whose no-argument form leaves the message null.
 */
package com.cytalix.ef.protocol;

public class NotFoundException extends Exception
{
  	public NotFoundException()
      	{	}
  	public NotFoundException(String msg) {
     	super(msg);
  	}
}
