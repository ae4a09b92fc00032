/*
 * An interactive check that needs console input: it logs each token of one typed line, then prints
 * the first token of a second line.
 */
package com.cytalix.commons.util.io;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

public class StdIOUtilTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		System.out.println();
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testTest() {
		Logger log = Logger.getLogger(this.getClass());
		String[] readedData = StdIOUtil.getStdInputString("명령을 입력하세요");
		for (int i = 0; i < readedData.length; i++) {
			log.info(readedData[i]);
		}
		System.out.println(StdIOUtil.getStdInputString("명령을 입력하세요")[0]);
	}
}
