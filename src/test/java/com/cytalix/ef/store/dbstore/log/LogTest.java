package com.cytalix.ef.store.dbstore.log;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cytalix.ef.TestServer;

/** The log rows that actions leave (LogWriter) and the log jobs. */
public class LogTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	@Test
	public void agentSendsItsClientLogWithoutASession() throws Exception {
		TestServer.session = null;
		JSONObject reply = new JSONObject(TestServer.request("/AgentBroker/sendClientLog", "action", "installed", "ip", "10.1.2.3", "mac", "0A-0B-0C").substring(4));
		assertEquals("000", reply.getString("code"));
		assertEquals("installed 10.1.2.3", TestServer.query("SELECT CONCAT_WS(' ', action, ip) FROM client_log WHERE mac = '0A-0B-0C' ORDER BY idx DESC"));
	}
}
