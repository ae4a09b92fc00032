package com.cytalix.ef.board;

/**
 * One field placement in a board style, identified by boardid and keyid. mode 3 removes it.
 */
public class BoardStyle {
	private int boardid;
	private int keyid;
	private int mode;

	public int getBoardid() {
		return boardid;
	}
	public void setBoardid(int boardid) {
		this.boardid = boardid;
	}
	public int getKeyid() {
		return keyid;
	}
	public void setKeyid(int keyid) {
		this.keyid = keyid;
	}
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
}
