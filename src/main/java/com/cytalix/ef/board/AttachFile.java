package com.cytalix.ef.board;

/**
 * A file attached to a post. path is relative to the board folder folderid.
 */
public class AttachFile {
	private int contentid;
	private String folderid;
	private String path;

	public int getContentid() {
		return contentid;
	}
	public void setContentid(int contentid) {
		this.contentid = contentid;
	}
	public String getFolderid() {
		return folderid;
	}
	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
