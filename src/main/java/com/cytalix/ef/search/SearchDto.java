/*
 * Mutable data holder for one search record: string identifiers and file attributes, a Date
 * modification time, a group of tag fields and two additional fields, each with a plain getter and
 * setter. Nothing validates or converts values, every field stays null until set, and no method
 * depends on another.
 */
package com.cytalix.ef.search;

import java.util.Date;

/**
 * Only the implicit no-argument constructor exists, so instances are filled entirely through
 * setters.
 */
public class SearchDto {

	public static final String secretKey = "YOUR_SECRET_KEY";
	
	private String id;
	private String ffhash;
	private String fdir;
	private String sepfolder;
	private String sepcode;
	private String fname;
	private Date modtime;
	private String fsize;
	private String ftext;
	private String ftype; 
	
	/*** TAG ***/
	private String ftag;
	private String tag_fdir;
	private String tag_userid;
	private String tag_type;
	
	/*** ADDITION ***/
	private String realPath;
	private String pid;

	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public String getFfhash() {
		return ffhash;
	}


	public void setFfhash(String ffhash) {
		this.ffhash = ffhash;
	}


	public String getFdir() {
		return fdir;
	}


	public void setFdir(String fdir) {
		this.fdir = fdir;
	}


	public String getSepfolder() {
		return sepfolder;
	}


	public void setSepfolder(String sepfolder) {
		this.sepfolder = sepfolder;
	}


	public String getSepcode() {
		return sepcode;
	}


	public void setSepcode(String sepcode) {
		this.sepcode = sepcode;
	}


	public String getFname() {
		return fname;
	}


	public void setFname(String fname) {
		this.fname = fname;
	}


	public String getFsize() {
		return fsize;
	}


	public void setFsize(String fsize) {
		this.fsize = fsize;
	}


	public String getFtext() {
		return ftext;
	}


	public void setFtext(String ftext) {
		this.ftext = ftext;
	}


	public String getFtype() {
		return ftype;
	}


	public void setFtype(String ftype) {
		this.ftype = ftype;
	}


	/**
	 * Returns the stored Date itself, not a copy, so a caller that changes it changes this record.
	 */
	public Date getModtime() {
		return modtime;
	}


	/**
	 * Stores the caller's Date reference, so later changes to that object show up here.
	 */
	public void setModtime(Date modtime) {
		this.modtime = modtime;
	}


	public String getFtag() {
		return ftag;
	}


	public void setFtag(String ftag) {
		this.ftag = ftag;
	}


	public String getTag_fdir() {
		return tag_fdir;
	}


	public void setTag_fdir(String tag_fdir) {
		this.tag_fdir = tag_fdir;
	}


	public String getTag_userid() {
		return tag_userid;
	}


	public void setTag_userid(String tag_userid) {
		this.tag_userid = tag_userid;
	}


	public String getTag_type() {
		return tag_type;
	}


	public void setTag_type(String tag_type) {
		this.tag_type = tag_type;
	}


	public String getRealPath() {
		return realPath;
	}


	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}


	public String getPid() {
		return pid;
	}


	public void setPid(String pid) {
		this.pid = pid;
	}
}
