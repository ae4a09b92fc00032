/*
 * A checked exception that carries only a message.
 */
package com.cytalix.ef.resource;

public class NotAvailableResourceException extends Exception {
	public NotAvailableResourceException(String msg) {
		super(msg);
	}
}
