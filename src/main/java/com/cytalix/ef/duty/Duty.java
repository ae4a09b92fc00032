package com.cytalix.ef.duty;

public class Duty {
	public static final int DUTY_ADD = 1;
	public static final int DUTY_MODIFY = 2;
	public static final int DUTY_REMOVE = 3;
	private int mode;
	private String dutyid;
	private int order;
	private String name;
	private String regdate;
	private String corpid;
	private int total;
	
	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}
	/**
	 * @return the dutyid
	 */
	public String getDutyid() {
		return dutyid;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the order
	 */
	public int getOrder() {
		return order;
	}
	/**
	 * @return the regdate
	 */
	public String getRegdate() {
		return regdate;
	}
	/**
	 * @return the corpid
	 */
	public String getCorpid() {
		return corpid;
	}
	/**
	 * @return the total
	 */
	public int getTotal() {
		return total;
	}
	/**
	 * @param mode the mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * @param dutyid the dutyid to set
	 */
	public void setDutyid(String dutyid) {
		this.dutyid = dutyid;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @param order the order to set
	 */
	public void setOrder(int order) {
		this.order = order;
	}
	/**
	 * @param regdate the regdate to set
	 */
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}
	/**
	 * @param corpid the corpid to set
	 */
	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}
	/**
	 * @param total the total to set
	 */
	public void setTotal(int total) {
		this.total = total;
	}
}
