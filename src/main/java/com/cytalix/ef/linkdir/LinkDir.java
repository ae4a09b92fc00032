/*
 * Mutable holder of string values for a linked folder: its path and full path, folder id, user id,
 * creation value, organization id and name, and a shared-at value, each exposed through a plain
 * getter and setter pair with no validation or conversion.
 */
package com.cytalix.ef.linkdir;

public class LinkDir {
	private String path; // 폴더 경로
	private String fullpath; //전체 경로
	
	private String fi_folderid; // 폴더ID
	private String ui_userid; // 사용자ID
	/**
	 * Kept as raw text; no date format is checked or applied in this class, and the same holds for
	 * shared_at.
	 */
	private String create_dt;
	private String oi_orgid;

	private String oi_name;
	
	private String shared_at;

	public LinkDir() {
	}
	
	/**
	 * Sets only the folder id; every other field stays null until its setter is called.
	 */
	public LinkDir(String fi_folderid) {
		super();
		this.fi_folderid = fi_folderid;
	}
	
	

	public String getShared_at() {
		return shared_at;
	}

	public void setShared_at(String shared_at) {
		this.shared_at = shared_at;
	}

	public String getOi_name() {
		return oi_name;
	}

	public void setOi_name(String oi_name) {
		this.oi_name = oi_name;
	}

	public String getOi_orgid() {
		return oi_orgid;
	}

	public void setOi_orgid(String oi_orgid) {
		this.oi_orgid = oi_orgid;
	}
	
	
	public String getFullpath() {
		return fullpath;
	}

	public void setFullpath(String fullpath) {
		this.fullpath = fullpath;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFi_folderid() {
		return fi_folderid;
	}

	public void setFi_folderid(String fi_folderid) {
		this.fi_folderid = fi_folderid;
	}

	public String getUi_userid() {
		return ui_userid;
	}

	public void setUi_userid(String ui_userid) {
		this.ui_userid = ui_userid;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

}
