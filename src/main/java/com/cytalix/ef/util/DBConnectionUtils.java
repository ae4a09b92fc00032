package com.cytalix.ef.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Plain JDBC access to an outside DB. The connection is opened by the first query
 * and released by close().
 */
public class DBConnectionUtils {

	private String driver;
	private String url;
	private String user;
	private String password;

	private Connection conn = null;
	private PreparedStatement pstmt = null;
	private ResultSet rs = null;

	public DBConnectionUtils(String driver, String url, String user, String password) {
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;
	}

	/**
	 * 조회 쿼리를 실행한다. args 는 순서대로 ? 에 바인딩된다.
	 * @return 결과 ResultSet (close() 로 닫힌다)
	 */
	public ResultSet select(String sql, List<String> args) throws ClassNotFoundException, SQLException {
		if (conn == null) {
			Class.forName(driver);
			conn = DriverManager.getConnection(url, user, password);
		}
		if (rs != null) {
			rs.close();
			rs = null;
		}
		if (pstmt != null) {
			pstmt.close();
			pstmt = null;
		}
		pstmt = conn.prepareStatement(sql);
		if (args != null) {
			for (int i = 0; i < args.size(); i++) {
				pstmt.setString(i + 1, args.get(i));
			}
		}
		rs = pstmt.executeQuery();
		return rs;
	}

	/**
	 * ResultSet, Statement, Connection 을 닫는다. 여러 번 호출해도 된다.
	 */
	public void close() {
		DBConnection.closeConnection(conn, pstmt, rs);
		rs = null;
		pstmt = null;
		conn = null;
	}
}
