/*
 * Prints a prompt and returns the next standard-input line split into space-separated tokens, or
 * null when no token can be read.
 */
package com.cytalix.commons.util.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class StdIOUtil {

	private static BufferedReader sharedReader;
	private static InputStream sharedSource;

	private static synchronized BufferedReader stdinReader() {
		// One reader is kept across calls because BufferedReader can read past the current line;
		// it is rebuilt only when System.in has been replaced.
		if (sharedReader == null || sharedSource != System.in) {
			sharedSource = System.in;
			sharedReader = new BufferedReader(new InputStreamReader(sharedSource));
		}
		return sharedReader;
	}

	public static String[] getStdInputString(String info) {
		Logger log = Logger.getLogger(StdIOUtil.class);
		System.out.print(info + ">>");
		BufferedReader br = stdinReader();
		String data = null;
		String[] retVal = null;

		try {
			data = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Null covers both end of input and a read error, since the caught exception leaves data
		// null.
		if (data == null) {
			return null;
		}

		// Only the space character separates tokens, so a tab stays inside a token, and a blank
		// line yields null.
		StringTokenizer st = new StringTokenizer(data, " ");
		int tokCnt = st.countTokens();
		if (tokCnt <= 0) {
			return null;
		}

		retVal = new String[tokCnt];
		int i = 0;
		while (st.hasMoreElements()) {
			retVal[i++] = (String) st.nextElement();
			log.debug(retVal[i - 1]);
		}
		return retVal;
	}
}
