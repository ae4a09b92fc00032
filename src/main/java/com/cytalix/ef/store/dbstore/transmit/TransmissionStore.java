/*
 * Reads transmission and download-URL data through the shared SqlMapClient without explicit
 * transactions. List queries return raw rows that makeTransmissions copies into Transmission
 * arrays. Paged queries turn a 1-based page into start and num parameters, and the Cnt methods
 * give totals for the same filters. Each query method catches and logs its failure and returns a
 * fallback such as null or 0 instead of throwing. A null result can therefore mean either no data
 * or an error.
 */
package com.cytalix.ef.store.dbstore.transmit;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.transmit.Transmission;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransmissionStore {
    private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

    public static Transmission[] getTransmissionsLog(int page, int pageLen, String sdate, String edate, String searchValue) {
        Transmission[] tr = null;
        List list = null;

        try {
            HashMap map = new HashMap();
            // A page of 0 or less leaves start and num out of the map; page 2 with pageLen 10
            // gives start 10 and num 10.
            if(page > 0){
                map.put("start", new Integer((page - 1) * pageLen));
                map.put("num", new Integer(pageLen));                
            }
            map.put("sdate", sdate);
            map.put("edate", edate);
            map.put("searchValue", searchValue);
            list = sqlMap.queryForList("Transmission.getTransmissionsLog", map);
            tr = makeTransmissions(list);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return tr;
    }
    
    /**
     * Uses the same date and search filters as getTransmissionsLog, without paging keys, to count
     * matching rows.
     */
    public static int getTransmissionsLogCnt(String sdate, String edate, String searchValue) {
        int cnt = 0;

        try {
            HashMap map = new HashMap();
            map.put("sdate", sdate);
            map.put("edate", edate);
            map.put("searchValue", searchValue);
            // A null count throws NullPointerException on intValue; the catch logs it and cnt
            // stays 0.
            cnt = ((Integer)sqlMap.queryForObject("Transmission.getTransmissionsLogCnt", map)).intValue();
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return cnt;
    }    

    public static Transmission[] getTransmissions(String id, int page, int pageLen) {
        Transmission[] tr = null;
        List list = null;

        try {
            HashMap map = new HashMap();
            map.put("id", id);
            // There is no page check here, so page 0 yields a negative start equal to -pageLen.
            map.put("start", new Integer((page - 1) * pageLen));
            map.put("num", new Integer(pageLen));
            list = sqlMap.queryForList("Transmission.getTransmissions", map);
            tr = makeTransmissions(list);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return tr;
    }

    public static int getTransmissionsCnt(String id) {
        int cnt = 0;

        try {
            HashMap map = new HashMap();
            map.put("id", id);
            cnt = ((Integer)sqlMap.queryForObject("Transmission.getTransmissionsCnt", map)).intValue();
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return cnt;
    }

    /**
     * Uses the same statement as the paged overload, but with no start or num in the map.
     */
    public static Transmission[] getTransmissions(String id) {
        Transmission[] tr = null;
        List list = null;

        try {
            HashMap map = new HashMap();
            map.put("id", id);
            list = sqlMap.queryForList("Transmission.getTransmissions", map);
            tr = makeTransmissions(list);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return tr;
    }

    public static Transmission getTransmission(String idx) {
        Transmission tr = null;

        try {
            tr = (Transmission)sqlMap.queryForObject("Transmission.getTransmission", idx);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return tr;
    }

    /**
     * Returns the raw string from Transmission.isLimitdate for idx, or null when no row matches or
     * the query fails.
     */
    public static String isLimitDate(String idx) {
        String limitDate = null;

        try {
            limitDate = (String)sqlMap.queryForObject("Transmission.isLimitdate", idx);
        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return limitDate;
    }

    public static String getSequence() {
        // Callers get the empty string when the query throws, but null when it returns no row.
        String seq = "";

        try {
            seq = (String)sqlMap.queryForObject("Transmission.getSequence");
        }
        catch (SQLException ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return seq;
    }

    /**
     * Copies elements in list order; list must be non-null because size is read first, and every
     * element must be a Transmission.
     */
    public static Transmission[] makeTransmissions(List list) {
        Transmission[] rows = new Transmission[list.size()];

        for (int i = 0; i < list.size(); i++) {
            rows[i] = (Transmission)list.get(i);
        }

        return rows;
    }

    /**
     * Looks up a transmission by the same four di_* keys that transmitByRss stores.
     */
    public static Transmission getTrByRss(int di_seq, String di_s, String di_u, String di_t) {

        Map map = new HashMap();
        map.put("di_seq", di_seq);
        map.put("di_s", di_s);
        map.put("di_u", di_u);
        map.put("di_t", di_t);

        Transmission tr = null;

        try {
            tr = (Transmission)sqlMap.queryForObject("Transmission.getTrByRss", map);
        }
        catch (SQLException ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return tr;
    }

    
    
    public static HashMap<String, Object> getDownloadURL(String idx) {
        HashMap<String, Object> resultMap  = null;

        try {
        	// The cast expects the statement to return a HashMap row; another result type throws
        	// ClassCastException, which is logged and yields null.
        	resultMap  = (HashMap<String, Object>)sqlMap.queryForObject("Transmission.getDownloadURL", idx);


        }
        catch (Exception ex) {
            Logger.error(ex, ex.fillInStackTrace());
        }

        return resultMap;
    }     
    

    public static HashMap<String, Object> getBackupInfo(HashMap<String, Object> params) {
    	HashMap<String, Object> delMap = null;
    	try {
    		delMap = (HashMap <String,Object>)sqlMap.queryForObject("getBackupInfo",params);
    	}
    	catch (Exception ex) {
    		Logger.error(ex, ex.fillInStackTrace());
    		
    	}
		return delMap;
    }
    
    // 유효기간 만료 대상 URL 들
    public static List<HashMap<String, Object>> getOverdueDownloadURL() {
    	List<HashMap<String, Object>> returnList = null;
    	try {
    		// Takes no parameters, so which URLs count as overdue is decided entirely by the
    		// mapped statement.
    		returnList = sqlMap.queryForList("getOverdueDownloadURL");
    	}catch(Exception ex) {
    		Logger.error(ex, ex.fillInStackTrace());
    	}
    	return returnList;
    }
    
    // 다운로드 URL  상세
    public static HashMap<String, Object> getDownloadURLTakeout(HashMap<String, Object> params) {
    	HashMap<String, Object> returnObj = null;
    	try {
    		returnObj = (HashMap<String, Object>)sqlMap.queryForObject("getDownloadURLTakeout", params);
    	}catch(Exception ex) {
    		Logger.error(ex, ex.fillInStackTrace());
    		
    	}
    	return returnObj;
    }
   
    
    // 대상 파일 정보 건수
    public static int getDownloadFileAllinfoCnt(HashMap<String, Object> params) {
    	int totalCnt = 0 ; 
    	try {
    		// A null count throws on unboxing; the catch logs it and leaves 0.
    		totalCnt = (Integer)sqlMap.queryForObject("getDownloadFileAllinfoCnt", params);
    	}catch(Exception ex) {
    		Logger.error(ex, ex.fillInStackTrace());
    		
    	}
    	return totalCnt;
    }
    
    // 대상 파일 정보 획득
    public static List<HashMap<String, Object>> getDownloadFileAllinfo(HashMap<String, Object> params) {
    	List<HashMap<String, Object>> returnList = null;
    	try {
    		returnList = sqlMap.queryForList("getDownloadFileAllinfo", params);
    	}catch(Exception ex) {
    		Logger.error(ex, ex.fillInStackTrace());
    		
    	}
    	return returnList;
    }    
    
    
    public static List<HashMap<String, Object>> getDirectTransmitFileInfo(String folderid) {
    	List<HashMap<String, Object>> returnList = null;
    	try {
    		returnList = sqlMap.queryForList("getDirectTransmitFileInfo", folderid);
    		// An empty result becomes null, so callers see null both when there are no files and
    		// when the query fails.
    		if(returnList == null || returnList.size() <= 0 ) {
    			return null;
    		}
    	}catch(Exception ex) {
    		Logger.error(ex, ex.fillInStackTrace());
    		
    	}
    	return returnList;
    }    
}
