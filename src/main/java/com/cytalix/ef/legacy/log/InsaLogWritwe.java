/*
 * Holds the log4j logger returned by Logger.getInsaLogger() and writes separator lines of equals
 * signs to it at info level.
 */
package com.cytalix.ef.legacy.log;

import com.cytalix.ef.util.Logger;

public class InsaLogWritwe {
	private org.apache.log4j.Logger logger;

	public InsaLogWritwe() {
		// Each instance looks up the logger once here, and line() then writes through that stored
		// reference.
		this.logger = Logger.getInsaLogger();
	}
	
	private void line() {
		logger.info("===========================================================================");
	}

}
