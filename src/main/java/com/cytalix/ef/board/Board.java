package com.cytalix.ef.board;

/**
 * A bulletin board. folderpid is "" for a top-level board. styles are not part of the board row;
 * BoardStore fills them from "Board.getStyles".
 */
public class Board {
	private int boardid;
	private String corpid;
	private String name;
	private int type;
	private String folderid;
	private String folderpid;
	private BoardStyle[] styles;

	public int getBoardid() {
		return boardid;
	}
	public void setBoardid(int boardid) {
		this.boardid = boardid;
	}
	public String getCorpid() {
		return corpid;
	}
	public void setCorpid(String corpid) {
		this.corpid = corpid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getFolderid() {
		return folderid;
	}
	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}
	public String getFolderpid() {
		return folderpid;
	}
	public void setFolderpid(String folderpid) {
		this.folderpid = folderpid;
	}
	public BoardStyle[] getStyles() {
		return styles;
	}
	public void setStyles(BoardStyle[] styles) {
		this.styles = styles;
	}
}
