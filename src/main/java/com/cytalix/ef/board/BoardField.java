package com.cytalix.ef.board;

/**
 * A field of a board, and, as a row of "Board.getSubContents", that field's value in one content.
 * value holds the text for type T, D and C, and an element id for the other types.
 */
public class BoardField {
	private int boardid;
	private int contentid;
	private int keyid;
	private String key;
	private String type;
	private String value;
	private FieldElement[] elements;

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
	public int getKeyid() {
		return keyid;
	}
	public void setKeyid(int keyid) {
		this.keyid = keyid;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public FieldElement[] getElements() {
		return elements;
	}
	public void setElements(FieldElement[] elements) {
		this.elements = elements;
	}
}
