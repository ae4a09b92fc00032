/*
 * Runs read-only queries over process log rows: a count and a paged list filtered by a
 * caller-chosen field name and value, and a count of entries for one MD5. No explicit transaction
 * is opened. Any error is logged and turns into 0 or null.
 */
package com.cytalix.namucare.store.dbstore.processlog;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;
import com.cytalix.namucare.processlog.ProcessLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessLogStore {
  private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf
      .getEFSqlMapConfig());
  
  public static int getProcessLogListCnt(String fieldname, String fieldvalue)
  {
    int result = 0;
    try
    {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("fieldname", fieldname);
      map.put("fieldvalue", fieldvalue);
      Object cnt = sqlMap.queryForObject("ProcessLog.getProcessLogListCnt", map);
      // A null count fails on unboxing, is caught below, and leaves 0.
      result = (Integer)cnt;
    }
    catch (Exception e)
    {
      Logger.error(e, e.fillInStackTrace());
    }
    return result;
  }
  
  public static List<ProcessLog> getProcessLogList(String fieldname, String fieldvalue, int page, int pageLen)
  {
    List<ProcessLog> result = null;
    try
    {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("fieldname", fieldname);
      map.put("fieldvalue", fieldvalue);
      // Pages are numbered from 1: page 3 with pageLen 20 gives start 40 and num 20.
      map.put("start", new Integer((page - 1) * pageLen));
      map.put("num", new Integer(pageLen));
      
      result = (List<ProcessLog>)sqlMap.queryForList("ProcessLog.getProcessLogList", map);
    }
    catch (Exception e)
    {
      Logger.error(e, e.fillInStackTrace());
    }
    
    // Null signals a failed query, while a query with no matching rows returns an empty list.
    return result;
  }
  
  public static int getProcessLogCnt(String md5)
  {
    int result = 0;
    try
    {
      Object cntObj = sqlMap.queryForObject("ProcessLog.getProcessLogCnt", md5);
      // 0 means either no entries for this MD5 or a failed query; callers cannot tell which.
      result = (Integer)cntObj;
    }
    catch (Exception e)
    {
      Logger.error(e, e.fillInStackTrace());
    }
    return result;
  }
}
