package com.cytalix.ef.cifs;

/**
 * A network drive mount of a user. id is the key "CIFS.addCIFSInfo" generates. orgdir is not
 * stored: CIFSStore sets it to "1" for the user's own org folder and "0" otherwise.
 */
public class CIFSInfo {
	private int id;
	private String userid;
	private String path;
	private String label;
	private String parent;
	private String type;
	private String mountpath;
	private String orgid;
	private String orgdir;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getParent() {
		return parent;
	}
	public void setParent(String parent) {
		this.parent = parent;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getMountpath() {
		return mountpath;
	}
	public void setMountpath(String mountpath) {
		this.mountpath = mountpath;
	}
	public String getOrgid() {
		return orgid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getOrgdir() {
		return orgdir;
	}
	public void setOrgdir(String orgdir) {
		this.orgdir = orgdir;
	}
}
