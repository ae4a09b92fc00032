package com.cytalix.ef.board;

/**
 * One post of a board. fields and files are loaded separately by ContentsStore. total is set on
 * the first element of a page only.
 */
public class Contents {
	private int boardid;
	private int contentid;
	private BoardField[] fields;
	private AttachFile[] files;
	private int total;

	public int getBoardid() {
		return boardid;
	}
	public void setBoardid(int boardid) {
		this.boardid = boardid;
	}
	public int getContentid() {
		return contentid;
	}
	public void setContentid(int contentid) {
		this.contentid = contentid;
	}
	public BoardField[] getFields() {
		return fields;
	}
	public void setFields(BoardField[] fields) {
		this.fields = fields;
	}
	public AttachFile[] getFiles() {
		return files;
	}
	public void setFiles(AttachFile[] files) {
		this.files = files;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
