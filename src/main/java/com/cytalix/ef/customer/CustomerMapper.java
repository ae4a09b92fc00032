/*
 * Wraps the iBATIS SqlMapClient for the application-form table, built once from the EF SQL map
 * config. Both methods are synchronized on the class, so their use of the shared client's
 * transactions never overlaps. Errors are logged and swallowed: the list call then returns null
 * and a failed delete leaves the row.
 */
package com.cytalix.ef.customer;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class CustomerMapper {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	public synchronized static List<HashMap<String, Object>> getApplicationList() {
		List<HashMap<String, Object>> returnList = null;
		try{
			returnList = sqlMap.queryForList("getApplicationList");
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return returnList;
	}
	
	public synchronized static void delApplicationForm(HashMap<String, Object> params){
		try{
			// endTransaction in the finally block closes the transaction whether or not commit
			// ran, so a failed delete is not left open.
			sqlMap.startTransaction();
			sqlMap.delete("delApplicationForm", params);
			sqlMap.commitTransaction();
		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) { }
		}
	}
}
