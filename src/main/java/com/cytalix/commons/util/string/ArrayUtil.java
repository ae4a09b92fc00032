/*
 * Joins two byte arrays into a new array, and cuts one array into a front part and a back part
 * returned as an ArraySplitBean.
 */
package com.cytalix.commons.util.string;

public class ArrayUtil {

	/**
	 * @brief src 뒤에 dest를 이어 붙인 새 byte[]를 반환한다.
	 */

	public static byte[] concatArray(byte[] src, byte[] dest) {
		int destLen = dest.length;
		int srcLen = src.length;
		int totlen = srcLen + destLen;
		byte[] retVal = new byte[totlen];
		
		int i = 0;
		for(i = 0; i < srcLen; i++){
			retVal[i] = src[i];
		}
		
		int j = 0;
		for(;i<totlen;i++){
			retVal[i] =  dest[j++];
		}
		
		return retVal;
	}

	public static ArraySplitBean splitArray(byte[] src, int idx) {
		int srcLen = src.length;
		// idx must lie in 0..src.length; with a 12-byte src and idx 6, the first six bytes go to
		// prevByte and the rest to afterByte.
		byte[] prevByte = new byte[idx];
		byte[] afterByte = new byte[srcLen-idx];

		for (int i = 0; i < idx; i++) {
			prevByte[i] = src[i];
		}
		int j = 0;
		for(int i = idx;i<srcLen;i++){
			afterByte[j++] = src[i];
		}

		return new ArraySplitBean(prevByte, afterByte);
	}
	
	/**
	 * @brief 끝에서 revIdx 바이트를 떼어 분리한다. 앞부분이 prevByte, 마지막 revIdx 바이트가 afterByte가 된다.
	 */
	public static ArraySplitBean splitArrayRev(byte[] src, int revIdx) {
		int srcLen = src.length;
		byte[] prevByte = new byte[revIdx];
		byte[] afterByte = new byte[srcLen-revIdx];
		
		int nLen = srcLen - revIdx;
		int j = revIdx;
		for(int i = srcLen -1;i>=nLen;i--){
			prevByte[--j] = src[i];
		}
		
		for(int i=nLen-1;i>=0;i--){
			afterByte[i] = src[i];
		}

		// The local names are swapped relative to the bean: with 12 bytes and revIdx 4, the bean's
		// prevByte gets bytes 0-7 and its afterByte the last four.
		return new ArraySplitBean(afterByte, prevByte);
	}

}
