/*
 * Holds a password-rotation setting: a use flag string and an integer due date, with plain
 * accessors.
 */
package com.cytalix.ef.user;

public class PasswdRotation {
	private String use;
	private int duedate;
	
	public String getUse() {
		return use;
	}
	public void setUse(String use) {
		this.use = use;
	}
	public int getDuedate() {
		return duedate;
	}
	public void setDuedate(int duedate) {
		this.duedate = duedate;
	}

}
