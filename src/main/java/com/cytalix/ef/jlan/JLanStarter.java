/*
 * Servlet whose init method is empty, so loading it starts nothing.
 */
package com.cytalix.ef.jlan;

import javax.servlet.http.HttpServlet;

public class JLanStarter extends HttpServlet{
	public void init(){
	}

}
