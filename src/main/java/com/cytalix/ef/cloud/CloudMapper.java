/*
 * Static data access for cloud unit records and their reserved ports through one shared iBATIS
 * SqlMapClient, running statements named after each method. Every method is synchronized on the
 * class, so calls run one at a time. Errors are logged and swallowed. Reads return 0 or null on
 * failure, and writes give the caller no sign of success or failure.
 */
package com.cytalix.ef.cloud;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudMapper {

	/**
	 * Built once at class load from the configured SQL map file.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * Returns the row count from existsPort, or 0 when the query fails or yields null, so a
	 * failure reads the same as a free port.
	 */
	public synchronized static int existsPort(int port) {
		
		int resultCnt = 0;
		try {
			resultCnt = (Integer) sqlMap.queryForObject("existsPort", port);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return resultCnt;
	}
	
	public synchronized static void insCloudInfo(HashMap<String, String> mlist) {
		
		try {
			// Each write runs in its own transaction; endTransaction in finally rolls back when
			// the commit was not reached.
			sqlMap.startTransaction();
			sqlMap.insert("insCloudInfo", mlist);
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) { }
		}
	}
	
	public synchronized static void insColudPort(String port) {
		try {
			sqlMap.startTransaction();
			sqlMap.insert("insColudPort", port);
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) { }
		}
	}
	
	public synchronized static List<Map<String, String>> getList() {
		List<Map<String, String>> returnList = null;
		try {
			// Null on failure, as distinct from an empty list when there are no rows.
			returnList = sqlMap.queryForList("getList");
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return returnList;
	}

	public synchronized static Map<String, String> getCloudInfo(String idx) {
		Map<String, String> returnObj = null;
		try {
			// Returns null both when the row is absent and when the query fails.
			returnObj = (Map<String, String>)sqlMap.queryForObject("getCloudInfo", idx);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return returnObj;
	}
	
	public synchronized static void delCloudInfo(String idx) {
		try {
			sqlMap.startTransaction();
			sqlMap.delete("delCloudInfo", idx);
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) { }
		}
	}
	
	public synchronized static void delCloudPort(String port) {
		try {
			sqlMap.startTransaction();
			sqlMap.delete("delCloudPort", port);
			sqlMap.commitTransaction();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) { }
		}
	}
}
