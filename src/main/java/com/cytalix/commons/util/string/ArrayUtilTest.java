/*
 * Prints the split and joined results for inspection rather than asserting them, so these tests
 * pass whenever no exception is thrown.
 */
package com.cytalix.commons.util.string;

import com.cytalix.commons.util.HexUtil;

import junit.framework.TestCase;

public class ArrayUtilTest extends TestCase {

	public void testSplitArray(){
		byte[] src = {0x10,0x11,0x12,0x13,0x14,0x15,0x16,0x17,0x18,0x19,0x20,0x21};
		int idx = 6;
		ArraySplitBean asb = ArrayUtil.splitArray(src,idx);
		byte[] prev = asb.getPrevByte();
		byte[] after = asb.getAfterByte();
		
		HexUtil.printToHex(prev);
		HexUtil.printToHex(after);
		
		idx = 4;
		// Splitting from the end, the twelve bytes divide into 0x10-0x17 at the front and 0x18,
		// 0x19, 0x20, 0x21 at the back.
		asb = ArrayUtil.splitArrayRev(src,idx);
		
		prev = asb.getPrevByte();
		after = asb.getAfterByte();
		
		HexUtil.printToHex(prev);
		HexUtil.printToHex(after);
		
	}
	public void testConcatArray(){
		byte[] src = "abcdef".getBytes();
		byte[] dest = "123".getBytes();
		
		byte[] ret = ArrayUtil.concatArray(src, dest);
		
		System.out.println(new String(ret));
	}
}
