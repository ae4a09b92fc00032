package com.cytalix.ef.policy;

/**
 * One named policy row, for example PASSWORD_EXPIRED with its use flag and value in days.
 */
public class Policy {
	private String name;
	private String use;
	private int value;
	private String desc;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUse() {
		return use;
	}
	public void setUse(String use) {
		this.use = use;
	}
	public int getValue() {
		return value;
	}
	public void setValue(int value) {
		this.value = value;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
