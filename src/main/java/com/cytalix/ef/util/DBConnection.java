/*
 * Static helper releasing JDBC resources in reverse order of opening, logging rather than throwing
 * close failures.
 */
package com.cytalix.ef.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBConnection {

	/**
	 * ResultSet, PreparedStatement, Connection 순서로 닫는다. null 인 항목은 건너뛴다.
	 */
	public static void closeConnection(Connection conn, PreparedStatement pstmt, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				// Each close sits in its own try, so a failure here still lets the statement and
				// connection close.
				Logger.error(e, e.fillInStackTrace());
			}
		}
		if (pstmt != null) {
			try {
				pstmt.close();
			} catch (SQLException e) {
				Logger.error(e, e.fillInStackTrace());
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				Logger.error(e, e.fillInStackTrace());
			}
		}
	}
}
