/*
 * Keeps one UTF-8 buffered writer on System.out and one reader on System.in, both built when the
 * class loads, and provides the factory methods that build them.
 */
package com.cytalix.commons.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class Printer {

	private static Writer out = makeWriter(System.out);
	private static Reader in = makeReader(System.in);
	
	// 모든 값을 toString 을 통해서 String 타입으로 출력한다
	public static void println(Object obj) {
		try {
			out.write(obj.toString());
			// The flush pushes the buffered text to System.out before println adds the line break
			// directly, which keeps the two in order.
			out.flush();
			System.out.println();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static Reader makeReader(InputStream in ) {
		try {
			return new BufferedReader(new InputStreamReader(in,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Null comes back only when the JVM rejects the UTF-8 charset name.
		return null;
	}
	
	public static Writer makeWriter(OutputStream out) {
		try {
			return new BufferedWriter(new OutputStreamWriter(out,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
