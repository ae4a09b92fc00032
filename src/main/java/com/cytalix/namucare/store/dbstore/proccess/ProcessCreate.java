/*
 * Writes process definitions to the database through one shared iBATIS client: folder rules,
 * descriptions, MD5 entries and the targets a process may be used by, each keyed by process name.
 * Each method opens a transaction, runs one mapped statement (two in addProcessMD5), commits, and
 * ends the transaction in finally. In iBATIS, ending a transaction rolls back anything not
 * committed. Failures are logged and reported as false rather than thrown. The synchronized
 * methods share the class lock, so those calls run one at a time.
 */
package com.cytalix.namucare.store.dbstore.proccess;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.util.Logger;
import com.cytalix.namucare.process.Process.NamucareProcessFolder;
import com.cytalix.namucare.process.Process.NamucareProcessInfo;
import com.cytalix.namucare.process.Process.NamucareProcessMd5;
import com.cytalix.namucare.process.Process.NamucareUseableProcess;

import java.sql.SQLException;

public class ProcessCreate {
	/**
	 * Built once at class load from the framework's SQL map config and shared by every method;
	 * iBATIS binds its transaction state to the calling thread.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	public synchronized static boolean addProcessFolder(String process_name,String division,String mode,String target) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			NamucareProcessFolder vo = new NamucareProcessFolder();
			vo.setProcess_name(process_name);
			vo.setMode(mode);
			vo.setDivision(division);
			vo.setTarget(target);
			// iBATIS insert returns the generated key when the mapping defines one and null
			// otherwise, so true here means the statement ran without error and returned no key.
			boolean inserted = sqlMap.insert("Process.addProcessFolder",vo) == null;
			sqlMap.commitTransaction();
			// Assigned only after the commit, so a commit that throws leaves the method returning
			// false.
			result = inserted;
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				// Rolls back if the commit was not reached; an SQLException from ending the
				// transaction is dropped so it cannot replace the result already computed.
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	public synchronized static boolean delProcessFolder(String process_name,String division,String mode,String target) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			NamucareProcessFolder vo = new NamucareProcessFolder();
			vo.setProcess_name(process_name);
			vo.setMode(mode);
			vo.setDivision(division);
			vo.setTarget(target);
			// True only when at least one row matched the value object built from all four
			// arguments.
			result = sqlMap.delete("Process.delProcessFolder",vo) > 0;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	
	public synchronized static boolean addProcessInfo(String process_name,String description) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			NamucareProcessInfo vo = new NamucareProcessInfo();
			vo.setProcess_name(process_name);
			vo.setDescription(description);
			// Same null test as addProcessFolder: true when the insert ran and returned no
			// generated key.
			result = sqlMap.insert("Process.addProcessInfo",vo) == null;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	public synchronized static boolean modProcessInfo(String process_name,String description) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			NamucareProcessInfo vo = new NamucareProcessInfo();
			vo.setProcess_name(process_name);
			vo.setDescription(description);
			// False when no row matched, so the caller can tell an unknown process_name apart from
			// a successful update.
			result = sqlMap.update("Process.modProcessInfo",vo) > 0;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	
	public synchronized static boolean delProcessInfo(String process_name) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			// The bare process name is passed as the parameter object instead of a value object.
			result = sqlMap.delete("Process.delProcessInfo",process_name) > 0;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	
	public synchronized static boolean addProcessMD5(String process_name,String md5) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			NamucareProcessMd5 vo = new NamucareProcessMd5();
			vo.setProcess_name(process_name);
			vo.setMd5(md5);
			// This insert and the delete below run in one transaction, so the MD5 row is added and
			// the matching ProcessLog rows are removed together or not at all.
			boolean inserted = sqlMap.insert("Process.addProcessMD5",vo) == null;
			// Its row count is ignored; finding nothing to delete does not change the result.
			sqlMap.delete("ProcessLog.delProcessMD5",md5);
			sqlMap.commitTransaction();
			// Set after the commit, as in addProcessFolder, so a failed commit returns false.
			result = inserted;
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	
	public synchronized static boolean modProcessMD5(String process_name,String md5) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			NamucareProcessMd5 vo = new NamucareProcessMd5();
			vo.setProcess_name(process_name);
			vo.setMd5(md5);
			// True when the mapped update changed at least one row for this name and md5 pair.
			result = sqlMap.update("Process.modProcessMD5",vo) > 0;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	
	public synchronized static boolean delProcessMD5(String md5) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			//--刪除相應md5記錄
			result = sqlMap.delete("Process.delProcessMD5",md5) > 0;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	public synchronized static boolean addUseableProcess(String process_name,String target_id,int target_type) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			NamucareUseableProcess vo = new NamucareUseableProcess();
			vo.setProcess_name(process_name);
			vo.setTarget_id(target_id);
			vo.setTarget_type(target_type);
			// target_type is passed as a plain int; as with the other inserts, true means no
			// generated key came back.
			result = sqlMap.insert("Process.addUseableProcess",vo) == null;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	public synchronized static boolean delUseableProcess(String process_name,String target_id,int target_type) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			NamucareUseableProcess vo = new NamucareUseableProcess();
			vo.setProcess_name(process_name);
			vo.setTarget_id(target_id);
			vo.setTarget_type(target_type);
			// True only when a row matched the name, target id and target type together.
			result = sqlMap.delete("Process.delUseableProcess",vo) > 0;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	

	
	public static boolean delProcessMD5WithProcessName(String process_name) throws Exception {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			// Removes every MD5 row of the process in one statement; false both when none existed
			// and when the call failed.
			result = sqlMap.delete("Process.delProcessMD5WithProcessName",process_name) > 0;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	/**
	 * 根据流程名称,清空与该流程相关的folder信息
	 * @param process_name	流程名称
	 */
	public static boolean delProcessFolder(String process_name) {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			// Unlike the four-argument overload, this matches by name alone, so all folder rules
			// of the process are removed at once.
			result = sqlMap.delete("Process.delProcessFolderWithProcessName",process_name) > 0;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
	
	public static boolean delUseableProcess(String process_name) {
		boolean result = false;
		try {
			sqlMap.startTransaction();
			// Clears every usage target of the process by name; false when there were none to
			// delete.
			result = sqlMap.delete("Process.delUseableProcessWithProcessName",process_name) > 0;
			sqlMap.commitTransaction();
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		} finally{
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return result;
	}
}
