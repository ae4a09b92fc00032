/*
 * Reads approval and takeout records through the shared SQL map client, one statement per method
 * with no explicit transaction. Each method logs query errors and falls back to a default: null
 * for objects and lists, 0 for counts. A caller therefore cannot tell a failed query from an empty
 * result by the return value alone. Apart from getApproval, results come back as untyped maps,
 * lists of maps or counts.
 */
package com.cytalix.ef.store.dbstore.approval;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.approval.Approval;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalStore {
	
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * desc : 지정된 결재 객체 조회
	 * @param id, String, 결재 id
	 * @return Approval, 결재 객체 
	 */
	public static Approval getApproval(String id) {

		// A failed query returns null, as does a query where no row matches.
		Approval app = null;
		try {			 
			// Catches any Exception, not just SQLException as the other methods here do, so a
			// ClassCastException from an unexpected result type is also logged and turned into
			// null.
			app =   (Approval) sqlMap.queryForObject("Approval.getApproval", id);
		}
		catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		 return app; 
	}
	
	public static int getTakeoutMasterListCount(HashMap<String, Object> param) 
	{
		int resultCnt = 0;
		try {
			// The statement's result is cast to Integer and unboxed; on a SQLException the count
			// stays 0.
			resultCnt = (Integer)sqlMap.queryForObject("getTakeoutMasterListCount", param);
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
		return resultCnt;
	}
	
	public static List<HashMap<String, Object>> getTakeoutMasterList(HashMap<String, Object> param) 
	{
		List<HashMap<String, Object>> returnList = null;
	    try {
	    	// An empty list means no rows matched, while null means the query threw; the other
	    	// list methods below follow the same rule.
	    	returnList = sqlMap.queryForList("getTakeoutMasterList", param);  
	    }
	    catch (SQLException sqle) {
	    	Logger.error(sqle, sqle.fillInStackTrace());
	    }		
	    return returnList; 
	}
	
	public static HashMap<String, Object> getTakeoutMaster(HashMap<String, Object> param) 
	{
		HashMap<String, Object> returnObj = null;
	    try {
	    	returnObj = (HashMap<String, Object>)sqlMap.queryForObject("getTakeoutMaster", param);  
	    }
	    catch (SQLException sqle) {
	    	Logger.error(sqle, sqle.fillInStackTrace());
	    }		
	    return returnObj; 
	}
	
	public static List<HashMap<String, Object>> getApprovalFileList(HashMap<String, Object> param) 
	{
		List<HashMap<String, Object>> returnList = null;
	    try {
	    	returnList = sqlMap.queryForList("getApprovalFileList", param);  
	    }
	    catch (SQLException sqle) {
	    	Logger.error(sqle, sqle.fillInStackTrace());
	    }		
	    return returnList; 
	}
	
	/**
	 * desc : 결재파일 정보 조회
	 * @param params
	 * @return HashMap, 결재 파일 정보 맵
	 */
	public static HashMap<String, Object> getApprovalFileInfo(HashMap params) {

		HashMap<String, Object> approvalFile = null;
		try
		{			 
			approvalFile =  (HashMap<String, Object>) sqlMap.queryForObject("getApprovalFileInfo", params);
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return approvalFile; 
	}
	
	public static int existsTakeoutAgent(HashMap<String, Object> params) 
	{
		int existsCnt = 0;
		try 
		{			 
			// Returns the raw count rather than a boolean, so 0 stands for either no matching
			// agent or a logged query error.
			existsCnt = (Integer) sqlMap.queryForObject("existsTakeoutAgent", params);
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return existsCnt;
	}
	
	public static HashMap<String, String> getTakeoutAgent(HashMap<String, Object> params) 
	{
		// The query result replaces this empty map, so a successful query that finds no row
		// returns null. Only a SQLException leaves the empty map in place.
		HashMap<String, String> agentInfo = new HashMap<String, String>();
		
		try {			 
			agentInfo =  (HashMap<String, String>) sqlMap.queryForObject("getTakeoutAgent",params);
		}
		catch (SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}		
		return agentInfo; 
	}
	
	public static List<Map<String, String>> getTakeoutAgentStateList() {

		List<Map<String, String>> returnList = null;
	    try {
	    	// Runs the statement with no parameter object.
	    	returnList = sqlMap.queryForList("getTakeoutAgentStateList");  
	    }
	    catch (SQLException sqle) {
	    	Logger.error(sqle, sqle.fillInStackTrace());
	    }		
	    return returnList; 
	}
}
