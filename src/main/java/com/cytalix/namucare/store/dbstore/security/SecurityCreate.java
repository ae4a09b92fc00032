/*
 * Maintains process security data through the shared iBATIS client: descriptive info per process
 * name, MD5 values tied to a process, and useable-process links to a target id and type. Each
 * method wraps its statement in one transaction, commits on success, and lets endTransaction roll
 * back otherwise. Exceptions are logged and reported as false. Insert methods report success when
 * insert returns null, and update and delete methods when at least one row changed. addProcessMD5
 * also runs a ProcessLog statement for the MD5 it registers.
 */
package com.cytalix.namucare.store.dbstore.security;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;
import com.cytalix.namucare.process.Process.NamucareProcessInfo;
import com.cytalix.namucare.process.Process.NamucareProcessMd5;
import com.cytalix.namucare.process.Process.NamucareUseableProcess;

import java.sql.SQLException;

public class SecurityCreate {
  /**
   * Built once when the class loads and shared by every method.
   */
  private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
  
  public static synchronized boolean addProcessInfo(String process_name, String description) throws Exception {
    // Stays false when the try block throws before the assignment, so any failure reads as false.
    boolean result = false;
    try {
      sqlMap.startTransaction();
      NamucareProcessInfo vo = new NamucareProcessInfo();
      
      vo.setProcess_name(process_name);
      vo.setDescription(description);
      
      Object ret = sqlMap.insert("Process.addProcessInfo", vo);
      // iBATIS returns the generated key from insert, or null when the statement defines none, so
      // this is true for a plain insert that did not throw.
      result = ret == null;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      // Swallowed after logging; the caller sees only false.
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    } finally {
      try {
        // Closes the transaction; when commitTransaction was not reached, iBATIS rolls back here.
        // Errors while closing are dropped.
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  public static synchronized boolean modProcessInfo(String process_name, String description) throws Exception {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      NamucareProcessInfo vo = new NamucareProcessInfo();
      
      vo.setProcess_name(process_name);
      vo.setDescription(description);
      
      int ret = sqlMap.update("Process.modProcessInfo", vo);
      // Zero rows updated, for example for an unknown process name, gives false.
      result = ret > 0;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  public static synchronized boolean delProcessInfo(String process_name) throws Exception {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      // Only the process name is passed as the parameter; false when the statement deleted no
      // rows.
      int ret = sqlMap.delete("Process.delProcessInfo", process_name);
      result = ret > 0;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  public static synchronized boolean addProcessMD5(String process_name, String md5) throws Exception {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      NamucareProcessMd5 vo = new NamucareProcessMd5();
      
      vo.setProcess_name(process_name);
      vo.setMd5(md5);
      
      Object ret = sqlMap.insert("Process.addProcessMD5", vo);
      result = ret == null;
      // Runs in the same transaction as the insert, so the new MD5 and the ProcessLog delete for
      // that MD5 commit or roll back together. The delete count does not affect the result.
      sqlMap.delete("ProcessLog.delProcessMD5", md5);
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  public static synchronized boolean modProcessMD5(String process_name, String md5) throws Exception {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      NamucareProcessMd5 vo = new NamucareProcessMd5();
      
      vo.setProcess_name(process_name);
      vo.setMd5(md5);
      
      int ret = sqlMap.update("Process.modProcessMD5", vo);
      // An update that matched no row returns 0 and so false.
      result = ret > 0;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  public static synchronized boolean delProcessMD5(String md5) throws Exception {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      int ret = sqlMap.delete("Process.delProcessMD5", md5);
      result = ret > 0;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  public static synchronized boolean addUseableProcess(String process_name, String target_id, int target_type) throws Exception {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      NamucareUseableProcess vo = new NamucareUseableProcess();
      
      vo.setProcess_name(process_name);
      vo.setTarget_id(target_id);
      vo.setTarget_type(target_type);
      
      Object ret = sqlMap.insert("Process.addUseableProcess", vo);
      result = ret == null;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  public static synchronized boolean delUseableProcess(String process_name, String target_id, int target_type) throws Exception {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      NamucareUseableProcess vo = new NamucareUseableProcess();
      
      vo.setProcess_name(process_name);
      vo.setTarget_id(target_id);
      vo.setTarget_type(target_type);
      
      // The full triple is the parameter here, while the one-argument overload below passes only
      // the process name.
      int ret = sqlMap.delete("Process.delUseableProcess", vo);
      result = ret > 0;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  /**
   * Unlike the synchronized methods above, this and the two methods below do not take the class
   * lock, so they can run alongside them.
   */
  public static boolean delProcessMD5WithProcessName(String process_name) throws Exception {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      // Takes a process name, not an MD5; false when no rows were deleted.
      int ret = sqlMap.delete("Process.delProcessMD5WithProcessName", process_name);
      result = ret > 0;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e, e.fillInStackTrace()); //.... ignore
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  /**
   * Deletes process folder rows for one process name; there is no throws clause, and failures are
   * logged and give false.
   */
  public static boolean delProcessFolder(String process_name) {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      int ret = sqlMap.delete("Process.delProcessFolderWithProcessName", process_name);
      result = ret > 0;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e,e.fillInStackTrace());
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
  
  /**
   * Deletes useable-process links by process name alone, for per-process cleanup alongside the two
   * methods above.
   */
  public static boolean delUseableProcess(String process_name) {
    boolean result = false;
    try {
      sqlMap.startTransaction();
      int ret = sqlMap.delete("Process.delUseableProcessWithProcessName", process_name);
      result = ret > 0;
      sqlMap.commitTransaction();
    } catch (Exception e) {
      Logger.error(e,e.fillInStackTrace());
    } finally {
      try {
        sqlMap.endTransaction();
      } catch (SQLException e) {
      }
    }
    return result;
  }
}
