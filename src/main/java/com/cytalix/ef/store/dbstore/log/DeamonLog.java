/*
 * Records a daemon's name and result as one row through the Log.deamonLog insert; a failed insert
 * is logged and not rethrown.
 */
package com.cytalix.ef.store.dbstore.log;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class DeamonLog {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
    
    public static void writeDemonLog(String name, String result) {
    	// The keys "name" and "result" are the parameter names the mapped statement receives.
    	Map<String, String> logData = new HashMap<String, String>();
 		 
    	logData.put("name", name);
    	logData.put("result", result);
    	
         try {
        	sqlMap.insert("Log.deamonLog", logData);
         } 
         catch (Exception e) {
             Logger.error(e, e.fillInStackTrace());
         } 
    }
    
}
