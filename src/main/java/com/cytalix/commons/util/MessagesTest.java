/*
 * Reads messages.properties through Printer's UTF-8 reader, parses it line by line, and prints the
 * Constants.KEYGEN_ROOT_PATH value, printing "exists" first if that path exists on disk. Nothing
 * is asserted.
 */
package com.cytalix.commons.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import junit.framework.TestCase;

public class MessagesTest extends TestCase {

	public void testMessage() throws UnsupportedEncodingException { 
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			// 컨텍스트 정보를 가져오지 못했을 경우, 시스템 기본 클래스 정보를 사용한다.
			cl = ClassLoader.getSystemClassLoader();
		}

		Reader is = Printer.makeReader(cl.getResourceAsStream("messages.properties"));
		Properties prop = null;
		try {
			prop = loadProp(is);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		String krp = prop.getProperty("Constants.KEYGEN_ROOT_PATH");
		File f = new File(krp);
		if(f.exists()){
			System.out.println("exists");
		}
		Printer.println(krp);
	}
	
	private Properties loadProp(Reader is) throws IOException {
		// The cast holds because Printer.makeReader returns a BufferedReader.
		BufferedReader br = (BufferedReader)is;
		String tmpStr = "";
		Properties prop = new Properties();

		while((tmpStr = br.readLine())!=null) {
			addProp(prop, tmpStr);
		}
		return prop;
	}
	private void addProp(Properties prop, String tmpStr) {
		if(tmpStr == null) return;
		tmpStr = tmpStr.trim();
		if(tmpStr.startsWith("#")||tmpStr.equals("")||tmpStr.indexOf("=")==-1) return;
		// The limit -1 keeps a trailing empty value, so "k=" stores "". For "k=a=b", only "a" is
		// stored.
		String[] arr = tmpStr.split("=", -1);
		prop.setProperty(arr[0],arr[1]);
	}
}
