/*
 * Checked exception whose simple name, inside this package, hides java.lang.SecurityException.
 */
package com.cytalix.ef.protocol;

public class SecurityException extends Exception
{
  	public SecurityException()
      	{	}
  	public SecurityException(String msg) {
     	super(msg);
  	}
}
