/*
 * Splits a 96-character hex key with ServerKey.newInstance and logs its three parts.
 */
package com.cytalix.commons.crypto.keygen;

import junit.framework.TestCase;

import org.apache.log4j.Logger;

public class ServerKeyTest extends TestCase {
	
	Logger log = Logger.getLogger(this.getClass());
	
	public void testServerKey() {
		
		String key = "4A76A91ACA83C6459CA56F11AB0EF4E1DB5EAEFD8FE8939AE6D2FEF2FF5CC9F77B54992CD349D209E19E43E16820FCDA";
		
		// Returns null unless the length is exactly 96.
		ServerKey sk = ServerKey.newInstance(key);
		
		log.debug(sk.getCpuid());
		log.debug(sk.getIp());
		log.debug(sk.getMacAddr());
		
	}

}
