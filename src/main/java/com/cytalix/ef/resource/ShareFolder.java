/*
 * Extends Resource with share-folder details such as disk size and usage, owner, keep term, user
 * count and index bounds, and serializes them in toJSON. init sets an empty target and zero disk
 * figures. It runs from Resource's constructor by dynamic dispatch and again here; because it
 * replaces Resource.init, corpid, orgid and sysid start as null.
 */
package com.cytalix.ef.resource;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFolder extends Resource {
	
	public ShareFolder(){
		init();
	}
	

	public void init(){
		setTarget("");
		setDiskused(0);
		setDisksize(0);
	}
	private int minidx;
	private int maxidx;
	
	public int getMinidx() {
		return minidx;
	}
	public void setMinidx(int minidx) {
		this.minidx = minidx;
	}
	public int getMaxidx() {
		return maxidx;
	}
	public void setMaxidx(int maxidx) {
		this.maxidx = maxidx;
	}
	
	private String target;
	private long disksize;
	private long diskused;
	/**
	 * userid and orgname shadow Resource's fields, and the accessors here override Resource's, so
	 * calls through either type read these fields.
	 */
	private String userid;
	private String username;
	private String orgname;
	private int keepterm;
	private String managerorgid;
	private int usercnt;
	private int lidx;
	private int ridx;
	private int boardid;
	private long per;
	private String parent_name;

	public String getTarget() {
		return target;
	}
	public long getDisksize() {
		return disksize;
	}
	public long getDiskused() {
		return diskused;
	}
	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	public String getOrgname() {
		return orgname;
	}
	public int getKeepterm() {
		return keepterm;
	}
	public int getUsercnt() {
		return usercnt;
	}
	public int getLidx() {
		return lidx;
	}
	public int getRidx() {
		return ridx;
	}
	public int getBoardid() {
		return boardid;
	}

	public long getPer() {
		return per;
	}
	public void setPer(long per) {
		this.per = per;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public void setDisksize(long disksize) {
		this.disksize = disksize;
	}
	public void setDiskused(long diskused) {
		this.diskused = diskused;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setOrgname(String orgname) {
		this.orgname = orgname;
	}
	public void setKeepterm(int keepterm) {
		this.keepterm = keepterm;
	}
	public void setUsercnt(int usercnt) {
		this.usercnt = usercnt;
	}
	public void setLidx(int lidx) {
		this.lidx = lidx;
	}
	public void setRidx(int ridx) {
		this.ridx = ridx;
	}
	public void setBoardid(int boardid) {
		this.boardid = boardid;
	}	
	
	public String getManagerorgid() {
		return managerorgid;
	}
	public void setManagerorgid(String managerorgid) {
		this.managerorgid = managerorgid;
	}
	public String getParent_name() {
		return parent_name;
	}
	public void setParent_name(String parent_name) {
		this.parent_name = parent_name;
	}
	public JSONObject toJSON(){
		JSONObject jsonObj =new  JSONObject();
		// org.json's put drops the key when the value is null, so unset string fields are absent
		// from the result. A JSONException stops the filling, and the partly built object is
		// returned.
		try {
			jsonObj.put("target", target);
			jsonObj.put("userid", userid);
			jsonObj.put("username", username);
			jsonObj.put("orgname", orgname);
			jsonObj.put("sharedate", getSharedate());
			jsonObj.put("keepterm", keepterm );
			jsonObj.put("managerorgid", managerorgid );
			jsonObj.put("usercnt", usercnt );
			jsonObj.put("disksize", disksize );
			jsonObj.put("diskused", diskused );
			jsonObj.put("lidx", lidx );
			jsonObj.put("ridx", ridx );
			jsonObj.put("boardid", boardid );
			jsonObj.put("minidx", minidx );
			jsonObj.put("maxidx", maxidx );
			
				
			// getFlag normalizes and stores the flag as a side effect; for example, null becomes
			// "Y".
			jsonObj.put("flag", getFlag());
			jsonObj.put("corpid", getCorpid());
			jsonObj.put("orgid", getOrgid());
			jsonObj.put("sysid", getSysid());
			jsonObj.put("uid", getUid());
			// "userid" and "orgname" are each put twice. The later put replaces the earlier one,
			// and because the overriding getters read the same fields, the value does not change.
			jsonObj.put("userid", getUserid());
			jsonObj.put("id", getId());
			jsonObj.put("pid", getPid());
			jsonObj.put("linkid", getLinkid());
			jsonObj.put("path", getPath());
			jsonObj.put("realpath", getRealPath());
			jsonObj.put("name", getName());
			jsonObj.put("display", getDisplay());
			jsonObj.put("parentDisplay", getParentDisplay());
			jsonObj.put("desc", getDesc());
			jsonObj.put("order", getOrder());
			jsonObj.put("regdate", getRegdate());
			jsonObj.put("moddate", getModdate());
			jsonObj.put("permission", getPermission());
			jsonObj.put("descent", getDescent());
			jsonObj.put("depth", getDepth());
			jsonObj.put("size", getSize());
			// Only the raw type is written; the five derived type fields are not included.
			jsonObj.put("type", getType());
			jsonObj.put("parentType", getParentType());
			jsonObj.put("total", getTotal());
			jsonObj.put("linkdired", isLinkdired());
			jsonObj.put("orgname",getOrgname());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
}
