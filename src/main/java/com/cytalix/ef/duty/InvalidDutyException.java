/*
 * Checked exception carrying only a message about an invalid duty.
 */
package com.cytalix.ef.duty;

public class InvalidDutyException extends Exception{
	public InvalidDutyException(String _msg){
		super(_msg);
	}
}
