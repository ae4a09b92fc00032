/*
 * Reads trash log entries through the Resource trash statements, passing each parameter set in a
 * map; query failures are logged and give null.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.store.dbstore.log.LogStore;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class TrashStore {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	public static Log getTrashLog(String folderid, String target) {
		Log trashLog = null;
		HashMap map = new HashMap();
		map.put("folderid", folderid);
		map.put("path", target);
		try {
			trashLog = (Log)sqlMap.queryForObject("Resource.getTrashLog", map);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return trashLog;
	}
	
	public static Log getTrashGrpLog(String fullpath) {
		Log trashLog = null;
		HashMap map = new HashMap();
		// fullpath must be a decimal integer string, since a NumberFormatException from parsing is
		// thrown before the try and reaches the caller.
		map.put("fullpath", Integer.parseInt(fullpath));
		try {
			trashLog = (Log)sqlMap.queryForObject("Resource.getTrashGrpLog", map);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return trashLog;
	}
	
	public static Log[] getTrashList(String folderid) {
		Log[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("folderid", folderid);
			list = sqlMap.queryForList("Resource.getTrashListLog", map);
			// Any exception here, including one from LogStore.makeLogs, is caught, so the caller
			// gets null instead of an error.
			logs = LogStore.makeLogs(list);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return logs;
	}
	
	public static List<Log> getTrashTermFileList(int keepterm) {
		List<Log> list = null;
		try {
			HashMap<String,Object> params = new HashMap<String,Object>();
			// keepterm is passed unchanged; how it limits the rows is up to the statement.
			params.put("keepterm", keepterm);
			list = sqlMap.queryForList("Resource.getTrashTermFileList", params);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return list;
	}
	
}
