/*
 * Runs ./systeminfo2 from the working directory and prints all of its standard output.
 */
package com.cytalix.commons.crypto.keygen;

import java.io.IOException;
import java.io.InputStream;

public class FileTest {

	public static void main(String args[]) {
	
		InputStream in = null;		
		String out = "";
		try {

			Runtime rt = Runtime.getRuntime();		

			Process p = rt.exec("./systeminfo2");
			in = p.getInputStream();

			// 실행결과를 읽는다.
			int c;
			// Each byte is cast to a char, so the output is read as single-byte text.
			while ((c = in.read()) != -1) {
				out += new String((new Character( (char)c)).toString());
			}
			System.out.println(out);

		} catch (Exception e) {
			// Failures are printed, not rethrown.
			e.printStackTrace();
		} finally {
			try {
				if(in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
