package com.cytalix.ef.scratch;

import org.junit.Test;
import com.cytalix.ef.TestServer;

public class TryI13 {
	static void p(Object o) { System.out.println("TRY> " + String.valueOf(o).replace("\n", " ")); }
	static String q(String sql) throws Exception { String r = TestServer.query(sql); p(sql + " => " + r); return r; }

	static String tbiz(String servlet, String... data) throws Exception {
		StringBuilder x = new StringBuilder("<IfRequest><messageId>M</messageId><applicationId>A</applicationId><serviceId>S</serviceId><dataSet>");
		for (int i = 0; i < data.length; i += 2)
			x.append("<data name=\"").append(data[i]).append("\"><value>").append(data[i + 1]).append("</value></data>");
		x.append("</dataSet></IfRequest>");
		java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(TestServer.URL + "/" + servlet).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		con.getOutputStream().write(x.toString().getBytes("UTF-8"));
		return new String(con.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void tryIt() throws Exception {
		TestServer.start();
		p(tbiz("TVLEFD0001", "CUST_ID", "C1", "USR_ID", "ef.local", "PROD_CD", "P1", "CTRT_STAT", "30", "CUST_NM", "EF"));
		q("SELECT status FROM corp WHERE corpid = 'ef.local'");
		p(tbiz("TVLEFD0001", "CUST_ID", "C1", "USR_ID", "ef.local", "PROD_CD", "P1", "CTRT_STAT", "20", "CUST_NM", "EF"));
		q("SELECT status FROM corp WHERE corpid = 'ef.local'");
		TestServer.addUser("tb-user", "Tb#2026pw");
		p(tbiz("TVLEFD0003", "CUST_ID", "C1", "USR_ID", "tb-user", "PROD_CD", "P1", "FLAG", "U", "CUST_NM", "Tb Renamed", "USR_ADMIN_ID", "admin"));
		q("SELECT name FROM user_info WHERE userid = 'tb-user'");
		p(tbiz("TVLEFD0004", "CUST_ID", "C1", "USR_ID", "admin", "PROD_CD", "P1"));
		p(tbiz("TVLEFD0002", "CUST_ID", "C1", "USR_ID", "ef.local", "PROD_CD", "P1", "USER_COUNT", "7", "EQT_INSTL_CNT", "3"));
		q("SELECT CONCAT_WS('|', disklimit, userlimit) FROM corp_conf WHERE corpid = 'ef.local'");
		q("SELECT CONCAT_WS('|', folderid, disksize) FROM folder WHERE folderid = 1");
		p(tbiz("TVLEFD0003", "CUST_ID", "C1", "USR_ID", "tb-user", "PROD_CD", "P1", "FLAG", "D", "USR_ADMIN_ID", "admin"));
		q("SELECT COUNT(*) FROM user_info WHERE userid = 'tb-user'");
	}
}
