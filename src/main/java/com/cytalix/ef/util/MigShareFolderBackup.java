/*
 * Plain data holder for seven string values, split into a group starting with p and one starting
 * with n; it only stores and returns them through getters and setters.
 */
package com.cytalix.ef.util;

public class MigShareFolderBackup {

	private String pid;
	private String pname;
	private String pdisplay;
	private String nfid;
	
	private String nuid;
	private String nfname;
	private String ndisplay;
	
	/**
	 * Getters return exactly what the matching setter stored; every field starts as null and no
	 * setter validates its input.
	 */
	public String getNdisplay() {
		return ndisplay;
	}
	public void setNdisplay(String ndisplay) {
		this.ndisplay = ndisplay;
	}
	public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public String getPdisplay() {
		return pdisplay;
	}
	public void setPdisplay(String pdisplay) {
		this.pdisplay = pdisplay;
	}
	public String getNfid() {
		return nfid;
	}
	public void setNfid(String nfid) {
		this.nfid = nfid;
	}
	public String getNuid() {
		return nuid;
	}
	public void setNuid(String nuid) {
		this.nuid = nuid;
	}
	public String getNfname() {
		return nfname;
	}
	public void setNfname(String nfname) {
		this.nfname = nfname;
	}
}
