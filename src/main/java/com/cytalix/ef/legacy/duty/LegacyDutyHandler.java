/*
 * Supplies duty records from a legacy source as an array.
 */
package com.cytalix.ef.legacy.duty;

import com.cytalix.ef.duty.Duty;

public interface LegacyDutyHandler {
	
	public Duty[] getLegacyDuty();

}
