/*
 * Checked exception with no fields beyond Exception's optional message.
 */
package com.cytalix.ef.protocol;

public class NotAvailableException extends Exception {
  	public NotAvailableException()
     	{	}
  	public NotAvailableException(String msg) {
     	super(msg);
  	}
}
