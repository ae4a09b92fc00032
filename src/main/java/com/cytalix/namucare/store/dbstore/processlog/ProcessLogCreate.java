/*
 * Writes process log rows through the shared iBATIS client. addProcessLog inserts one entry built
 * from its arguments, and delProcessLogs removes entries for a batch of MD5 values. Each method
 * runs in one transaction and is synchronized on the class, so the two never interleave. Any
 * failure is logged and reported as false rather than thrown.
 */
package com.cytalix.namucare.store.dbstore.processlog;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;
import com.cytalix.namucare.processlog.ProcessLog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ProcessLogCreate {
  /**
   * Built once at class load from the configured SQL map file and shared by both methods.
   */
  private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

  public static synchronized boolean addProcessLog(String user_id, String process_name,
      String md5, String install_path, String company_name, String product_name,
      String file_description, String product_version) throws CreateFailureException
  {
    boolean result = false;
    try
    {
      sqlMap.startTransaction();
      ProcessLog vo = new ProcessLog();
      
      vo.setCompany_name(company_name);
      vo.setFile_description(file_description);
      vo.setInstall_path(install_path);
      vo.setMd5(md5);
      vo.setProcess_name(process_name);
      vo.setProduct_name(product_name);
      vo.setProduct_version(product_version);
      vo.setUser_id(user_id);
      
      Object ret = sqlMap.insert("ProcessLog.addProcessLog", vo);
      // True only when insert returns null, which iBATIS does when the mapped statement defines no
      // generated key; the value is set before the commit runs.
      result = ret == null;
      sqlMap.commitTransaction();
      
    }
    catch (Exception e)
    {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    }
    finally
    {
      try
      {
        // If commitTransaction was not reached, iBATIS rolls the work back here, so a failed
        // insert leaves no row behind.
        sqlMap.endTransaction();
      }
      catch (SQLException e)
      {
      }
    }

    return result;
  }
  
  public static synchronized boolean delProcessLogs(String[] md5s) throws CreateFailureException
  {
    boolean result = false;
    try
    {
      sqlMap.startTransaction();
      
      Map<String, Object> map = new HashMap<String, Object>();
      // The whole array goes under the single key "md5s", so one delete statement handles the full
      // batch.
      map.put("md5s", md5s);
      
      int cnt = sqlMap.delete("ProcessLog.delProcessLogs", map);
      // A batch that matches no rows gives false, the same answer as a failed delete.
      result = cnt > 0;
      sqlMap.commitTransaction();
      
    }
    catch (Exception e)
    {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    }
    finally
    {
      try
      {
        // Same rollback-on-no-commit close as in addProcessLog; errors while closing are dropped.
        sqlMap.endTransaction();
      }
      catch (SQLException e)
      {
      }
    }

    return result;
  }
}
