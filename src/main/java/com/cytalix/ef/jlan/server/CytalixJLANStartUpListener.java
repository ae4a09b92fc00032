package com.cytalix.ef.jlan.server;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CytalixJLANStartUpListener  implements ServletContextListener {

	Thread server = null;
	
	public void contextInitialized(ServletContextEvent arg0) {
	}

	public void contextDestroyed(ServletContextEvent arg0) {
		try {		
			server.interrupt();
		} catch (Exception e) {
		}
	}
}
