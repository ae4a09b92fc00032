/*
 * Adds a destination pid and id, an app id and its own state to Resource for searchable records.
 * Resource's constructor calls init, and this constructor calls it again; both times all four
 * fields are left empty.
 */
package com.cytalix.ef.resource;

public class SearchableResource extends Resource {
	
	private String destpid;
	private String destid;
	private String appid;
	/**
	 * Shadows Resource's state, and the overridden accessors below use this field.
	 */
	private String state;

	public SearchableResource(){
		init();
	}
	@Override
	public void init() {
		destpid = "";
		destid = "";
		appid = "";
		state = "";
	}

	public String getDestpid() {
		return destpid;
	}
	public String getDestid() {
		return destid;
	}
	public String getAppid() {
		return appid;
	}
	@Override
	public String getState() {
		return state;
	}
	public void setDestpid(String destpid) {
		this.destpid = destpid;
	}
	public void setDestid(String destid) {
		this.destid = destid;
	}
	@Override
	public void setState(String state) {
		this.state = state;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
}
