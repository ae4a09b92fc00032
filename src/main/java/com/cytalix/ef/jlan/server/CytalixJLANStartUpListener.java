/*
 * Starts a CytalixJLANServer thread when the web application starts and stores it as the context
 * attribute "CytalixJLANServer". On shutdown it interrupts that thread.
 */
package com.cytalix.ef.jlan.server;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CytalixJLANStartUpListener  implements ServletContextListener {

	Thread server = null;
	
	public void contextInitialized(ServletContextEvent arg0) {
		server = new CytalixJLANServer();
		server.start();
		arg0.getServletContext().setAttribute("CytalixJLANServer", server);
	}

	public void contextDestroyed(ServletContextEvent arg0) {
		try {		
			// Any exception here is ignored, so shutdown goes on.
			server.interrupt();
		} catch (Exception e) {
		}
	}
}
