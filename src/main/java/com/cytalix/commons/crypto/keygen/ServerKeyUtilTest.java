/*
 * Prints this host's server key, then saves it to the path in the serverkey system property.
 */
package com.cytalix.commons.crypto.keygen;

public class ServerKeyUtilTest {

	public static void main(String[] args) throws Exception{
		
		new ServerKeyUtilTest().testServerinfo();
	}
	
	public void testServerinfo() throws Exception {
		ServerKeyUtil sk = new ServerKeyUtil();
		sk.printServerKey();		
		sk.saveServerKey();		
	}

}
