/*
 * Checked exception type whose message constructor passes text to Exception.
 */
package com.cytalix.ef.protocol;

public class ForbiddenException extends Exception 
{
	public ForbiddenException()
	{	}
	public ForbiddenException(String msg) {
		super(msg);
	}
}
