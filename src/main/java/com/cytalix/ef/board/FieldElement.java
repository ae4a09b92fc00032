package com.cytalix.ef.board;

/**
 * One choice of a board field. mode 1 adds, 2 modifies and 3 removes it.
 */
public class FieldElement {
	private int elementid;
	private int keyid;
	private int mode;

	public int getElementid() {
		return elementid;
	}
	public void setElementid(int elementid) {
		this.elementid = elementid;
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
