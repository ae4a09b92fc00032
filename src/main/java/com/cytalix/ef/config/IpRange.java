/*
 * Plain mutable holder for one range record. Every field has a getter and setter that store and
 * return the value unchanged, with no parsing or validation and no check that startip precedes
 * endip.
 */
package com.cytalix.ef.config;

public class IpRange {

	/**
	 * This is a primitive int, so a record whose seq was never set reports 0 rather than null.
	 */
	private int seq;
	private String corpid;
	private String desc;
	private String startip;
	private String endip;
	private String type;
	private String regdate;
	
	public int getSeq() {
		return seq;
	}
	public String getCorpid() {
		return corpid;
	}
	public String getDesc() {
		return desc;
	}
	public String getStartip() {
		return startip;
	}
	public String getEndip() {
		return endip;
	}
	public String getType() {
		return type;
	}
	public String getRegdate() {
		return regdate;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setStartip(String startip) {
		this.startip = startip;
	}
	public void setEndip(String endip) {
		this.endip = endip;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

}
