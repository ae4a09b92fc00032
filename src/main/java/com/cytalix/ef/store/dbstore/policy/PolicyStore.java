/*
 * Reads policy, collection-target, surveillance and collector-machine settings from the database
 * through named iBATIS statements, one static method per statement. Every method uses the single
 * SqlMapClient held in sqlMap, and no method depends on another being called first. Query failures
 * are caught inside each method and not rethrown: most methods log them through Logger, while
 * getCollectExtensionList prints the stack trace. The caller then gets the method's starting
 * value, which is an empty list or map, zero, false or null depending on the method. A caller
 * therefore cannot tell a failed query from an empty result.
 */
package com.cytalix.ef.store.dbstore.policy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.policy.Collector;
import com.cytalix.ef.policy.Policy;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyStore 
{
	/**
	 * Built once when the class is initialised, from the configuration returned by
	 * Conf.getEFSqlMapConfig, and shared by every method below.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
    /**
     * 모두 가져오기
     */
    public static HashMap<String, Policy> getPolicies()
    {
        List<Policy> list = null;
        HashMap<String, Policy> policies = null;
        try
        {
        	// The map is created before the query, so on SQLException the caller receives an empty
        	// map rather than null. It is keyed by policy name, and if two rows share a name the
        	// later row in query order replaces the earlier one.
        	policies = new HashMap<String, Policy>();
            list = sqlMap.queryForList("Policy.getPolicies");
            for(Policy pol : list)
            {
                policies.put(pol.getName(), pol);
            }
        }
        catch(SQLException sqle)
        {
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        return policies;
    }
    
    public static Policy getPolicy(String name)
    {
        Policy policy = null;
        try
        {
        	// The statement reads its parameter from the key "name". The result is null both when
        	// no row matches and when the query fails.
        	java.util.HashMap map = new java.util.HashMap();
        	map.put("name", name);
        	policy = (Policy)sqlMap.queryForObject("Policy.getPolicy", map);
        }
        catch(SQLException sqle)
        {
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        return policy;
    }

    public static List<Map<String, Object>> getCollectTargetList() {
	List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
	
	try {
	    // The query result replaces the pre-created empty list, so the list stays empty only if
	    // the query throws.
	    resultList = (List<Map<String, Object>>) sqlMap.queryForList("getCollectTargetList");


	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());
	    
	}
	
	return resultList;
    }

    public static Map<String, Object> getCollectPolicy() {
	Map<String, Object> resultMap = new HashMap<String, Object>();
	try {
	    // If the statement returns no row, queryForObject yields null and replaces the empty map.
	    // Callers may therefore see either null or an empty map.
	    resultMap = (Map<String, Object>) sqlMap.queryForObject("getCollectPolicy");

	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());

	}
	return resultMap;
    }

    public static int existTarget(HashMap<String, Object> params) {
	int resultCnt = 0;
	try {
	    // The statement returns a count of matching rows for the given parameters. Zero is also
	    // what a failed query leaves behind.
	    resultCnt = (Integer) sqlMap.queryForObject("existTarget", params);

	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());

	}
	return resultCnt;
    }

    public static int getCollectUserCnt() {
	int userCnt = 0;
	try {
	    userCnt = (Integer) sqlMap.queryForObject("getCollectUserCnt");

	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());

	}
	return userCnt;
    }

    public static List<Map<String, Object>> getUnCollectOrgList() {
	List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

	try {
	    // This follows the same pattern as getCollectTargetList: the statement takes no parameter,
	    // and the empty list survives only when the query fails.
	    resultList = (List<Map<String, Object>>) sqlMap.queryForList("getUnCollectOrgList");

	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());

	}
	return resultList;
    }

    public static List<Map<String, Object>> getUnCollectUserList() {
	List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

	try {
	    resultList = (List<Map<String, Object>>) sqlMap.queryForList("getUnCollectUserList");

	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());
	    
	}

	return resultList;
    }

    public static List<Map<String, Object>> getCollectOrgList() {
	List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

	try {
	    resultList = (List<Map<String, Object>>) sqlMap.queryForList("getCollectOrgList");

	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());
	    
	}
	return resultList;
    }

    public static List<Map<String, Object>> getCollectUserList() {
	List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

	try {
	    resultList = (List<Map<String, Object>>) sqlMap.queryForList("getCollectUserList");

	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());
	    
	}
	return resultList;
    }

    public static List<Map<String, Object>> getCollectPolicyFlag() {
	List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

	try {
	    resultList = (List<Map<String, Object>>) sqlMap.queryForList("getCollectPolicyFlag");

	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());
	    
	}
	return resultList;
    }
    
    public static List<HashMap<String, Object>> getCollectExtensionList(){
        List<HashMap<String, Object>> returnList = null;
        
        try{
            // Unlike the other methods, this catches any Exception and prints it to standard error
            // instead of using Logger. The result stays null on failure.
            returnList = (List<HashMap<String, Object>>) sqlMap.queryForList("getCollectExtensionList");
        }catch(Exception e){
        	e.printStackTrace();
        }
        
        return returnList;
    }
    
    public static HashMap<String, Object> getSurveillancePolicy(){
        HashMap<String, Object> returnMap = null;
        
        try{
            returnMap = (HashMap<String, Object>) sqlMap.queryForObject("getSurveillancePolicy");
        }catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        
        return returnMap;
    }
    
    public static List<HashMap<String, Object>> getSurveillanceAllList(int type){
        List<HashMap<String, Object>> returnList = new ArrayList<HashMap<String, Object>>();
        
        try {
            // The int type itself is passed as the statement's parameter object.
            returnList = sqlMap.queryForList("getSurveillanceAllList", type);
        }catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        
        return returnList;
    }
    
    public static HashMap<String, Object> getSurveillanceProgram(int id){
        HashMap<String, Object> returnMap = null;
        
        try {
            // The int id is the statement's parameter. The result is null when no row matches or
            // the query fails.
            returnMap = (HashMap<String, Object>) sqlMap.queryForObject("getSurveillanceProgram", id);
            
        }catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        
        return returnMap;
    }
    
    
    public static boolean existProgram(String name){
        boolean isExist = false;
        
        try {
            Integer res = (Integer) sqlMap.queryForObject("existProgram", name);
            
            // The statement returns a count for the name, and any count above zero means the
            // program exists. For example, a count of 2 gives true and 0 gives false. A failed
            // query also gives false.
            if (res > 0) {
                isExist = true;
            }
        }catch (SQLException sqle) {
            Logger.error(sqle, sqle.fillInStackTrace());
        }
        
        return isExist;
    }
    
    public static Collector getCollectorMachine(HashMap params)
    {
        Collector returnObj = null;
        
        try
        {
            // This catches any Exception, not only SQLException. It returns the single Collector
            // matched by params, or null.
            returnObj = (Collector) sqlMap.queryForObject("getCollectorMachine", params);
        }
        catch(Exception e)
        {
            Logger.error(e, e.fillInStackTrace());
        }
        
        return returnObj;
    }

    public static int getCollectorMachineCnt(HashMap<String, Object> params) {
	int exsitsCnt = 0;
	try {
	    exsitsCnt = (Integer) sqlMap.queryForObject("getCollectorMachineCnt", params);
	} catch (Exception e) {
	    Logger.error(e, e.fillInStackTrace());
	}
	return exsitsCnt;
    }
    
    public static List<Collector> getCollectorMachineList(HashMap<String, Object> params) {
    List<Collector> returnList = null;
	
	try
	{
		// This uses the same "getCollectorMachine" statement as getCollectorMachine but keeps
		// every row. It returns null, not an empty list, on failure.
		returnList = sqlMap.queryForList("getCollectorMachine", params);
	}
	catch(Exception e)
	{
	    Logger.error(e, e.fillInStackTrace());
	}
	
	return returnList;
    }
    
    public static HashMap<String, String> getSecureFilePath(){
    	HashMap<String, String> returnMap = null;
		
	    try {
	        
	        // The settings come back as a string map, which is null when the query fails or
	        // returns no row.
	        returnMap = (HashMap<String, String>) sqlMap.queryForObject("getSecureFilePath");
	    }catch (Exception e) {
	        Logger.error(e, e.fillInStackTrace());
	    }
	    
	    return returnMap;
	}
    
    public static List<Map<String, Object>> getCollectTargetWhiteList(String use) {
	List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
	HashMap<String, Object> params = new HashMap<String, Object>();
	
	// A null or empty use is normalised to "" so that the "use" key is always present in the
	// parameters. Any non-empty value is passed through unchanged.
	if (use != null && !use.isEmpty()) {
	    params.put("use", use);
	} else {
	    params.put("use", "");
	}

	try {
	    resultList = (List<Map<String, Object>>) sqlMap.queryForList("getCollectTargetWhiteList", params);

	} catch (SQLException sqle) {
	    Logger.error(sqle, sqle.fillInStackTrace());

	}

	return resultList;
    }

}
