package com.cytalix.commons.util;

/**
 * Each byte becomes two uppercase hex digits, high nibble first.
 */
public class HexUtil {

	private static final char[] hex = "0123456789ABCDEF".toCharArray();
	
	/**
	 * 바이트 배열을 Hex 로 변환하여 출력한다.
	 * 
	 * @param buf
	 */
	public static void printToHex(byte buf[]) {
		System.out.println(HexUtil.getHex(buf));
	}
	/**
	 * 바이트 값을 Hex 로 변환한다.
	 * 
	 * @param buf byte[]
	 * @return String
	 */
	public static String getHex(byte buf[]) {
		StringBuffer strBuf = new StringBuffer();
		int nLen = buf.length;
		for (int i = 0; i < nLen; i++) {
			// Masking with 0x0F removes the sign extension, so a negative byte such as -1 still
			// maps to "FF". buf must not be null.
			strBuf.append(hex[(short)((short)buf[i] >>> 4 & 0x0F)]);
			strBuf.append(hex[(short)((short)buf[i] & 0x0F)]);
		}
		return strBuf.toString();
	}
}
