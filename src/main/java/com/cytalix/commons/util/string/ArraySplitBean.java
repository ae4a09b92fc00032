package com.cytalix.commons.util.string;

/**
 * @brief byte[] 배열을 분리한 결과를 담는 Bean
 */
public class ArraySplitBean {

	
	private byte[] prevByte = null;
	private byte[] afterByte = null;
	
	
	/**
	 * Stores the given arrays themselves, not copies; the setters do the same, so later changes to
	 * them show through.
	 */
	public ArraySplitBean(byte[] prevByte, byte[] afterByte) {
		super();
		this.prevByte = prevByte;
		this.afterByte = afterByte;
	}
	/**
	 * @return the prevByte
	 */
	public byte[] getPrevByte() {
		return prevByte;
	}
	/**
	 * @param prevByte the prevByte to set
	 */
	public void setPrevByte(byte[] prevByte) {
		this.prevByte = prevByte;
	}
	/**
	 * @return the afterByte
	 */
	public byte[] getAfterByte() {
		return afterByte;
	}
	/**
	 * @param afterByte the afterByte to set
	 */
	public void setAfterByte(byte[] afterByte) {
		this.afterByte = afterByte;
	}
}
