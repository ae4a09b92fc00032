/*
 * Reads back the process data that ProcessCreate writes: counts, full lists, and the MD5 entries,
 * folder rules and processes that apply to an org or corp. Each method runs one mapped query on a
 * shared iBATIS client without an explicit transaction. None of them throws; errors are logged,
 * counts fall back to 0 and lists to null. Callers must therefore check list results for null as
 * well as for empty.
 */
package com.cytalix.namucare.store.dbstore.proccess;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.util.Logger;
import com.cytalix.namucare.process.Process.NamucareProcessFolder;
import com.cytalix.namucare.process.Process.NamucareProcessInfo;
import com.cytalix.namucare.process.Process.NamucareProcessMd5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;


public class ProcessStore {
	/**
	 * Built from the same config source as in ProcessCreate and shared by every method here.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * 获取制定process_name记录的个数
	 * @param process_name
	 */
	public static int getProcessInfoCnt(String process_name) {
		int result = 0;
		try {
			// The query result is cast to Integer and unboxed; a null result fails there, which
			// the catch turns into 0.
			result = (Integer)sqlMap.queryForObject("Process.getProcessInfoCnt",process_name);
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 查询所有流程信息
	 */
	public static List<NamucareProcessInfo> getProcessInfoAllList() {
		List<NamucareProcessInfo> result = null;
		try {
			// Unchecked assignment: the element type holds only if the mapping's result class is
			// NamucareProcessInfo.
			result = sqlMap.queryForList("Process.getProcessInfoAllList");
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 获取制定md5记录的个数
	 * @param md5
	 */
	public static int getProcessMD5Cnt(String md5) {
		int result = 0;
		try {
			// Returns 0 both when no row has this md5 and when the query fails, so the two cases
			// cannot be told apart.
			result = (Integer)sqlMap.queryForObject("Process.getProcessMD5Cnt",md5);
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 查询所有已加入的md5信息
	 * @return [md5(MD5信息),process_name(流程名称)]
	 */
	public static List<NamucareProcessMd5> getProcessMd5AllList() {
		List<NamucareProcessMd5> result = null;
		try {
			result = sqlMap.queryForList("Process.getProcessMd5AllList");
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 查询指定process_name流程的所有MD5信息
	 * @param process_name
	 * @return [md5(MD5信息),process_name(流程名称)]
	 */
	public static List<NamucareProcessMd5> getProcessMD5List(String process_name) {
		List<NamucareProcessMd5> result = null;
		try {
			// Null on failure, empty when the process has no MD5 rows.
			result = sqlMap.queryForList("Process.getProcessMd5List",process_name);
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 获取制定参数信息的个数
	 * @param process_name
	 */
	public static int getProcessFolderCnt(String process_name,String division,String mode,String target) {
		int result = 0;
		try {
			NamucareProcessFolder vo = new NamucareProcessFolder();
			vo.setProcess_name(process_name);
			vo.setDivision(division);
			vo.setMode(mode);
			vo.setTarget(target);
			// Counts rows matching all four fields, so a result above 0 means an identical folder
			// rule already exists.
			result = (Integer)sqlMap.queryForObject("Process.getProcessFolderCnt",vo);
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 获取制定流程(参数process_name)的可处理信息和类型、标题以及处理流程信息
	 * @param process_name
	 * @return [division范围,mode模式,target标题,process_name处理流程]
	 */
	public static List<NamucareProcessFolder> getProcessFolderList(String process_name) {
		List<NamucareProcessFolder> result = null;
		try {
			result = sqlMap.queryForList("Process.getProcessFolderList",process_name);
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 查询所有可以使用的处理过程列表
	 * @param order 排序方式
	 * @param type 机构或者corp
	 * @param targetid 目标对象
	 * @return [process_name(流程名称),description(流程描述)]
	 */
	public static List<NamucareProcessInfo> getUseableProcessAllList(String order,int type,String targetid) {
		List<NamucareProcessInfo> result = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("order", order);
		map.put("targetid", targetid);
		// The corp id comes from the system setting DEFAULT_DOMAIN, not from the caller.
		map.put("corp_id", SysConfManager.getSystem().getString("DEFAULT_DOMAIN"));
		map.put("target_type", type);
		// Both type constants go into the map so the mapped SQL can compare against them instead
		// of literal values.
		map.put("orgtype", Resource.ORG);
		map.put("corptype", Resource.CORP);
		try {
			// Only Resource.ORG selects the org query; any other type value, not just
			// Resource.CORP, falls through to the corp query.
			if(type == Resource.ORG){
				result = sqlMap.queryForList("Process.getUseableProcessOrgList",map);
			}else{
				result = sqlMap.queryForList("Process.getUseableProcessCorpList",map);
			}
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 根据corpid 和orgid来获取对应的流程md5信息
	 * @param corpid
	 * @param orgid
	 */
	public static List<NamucareProcessMd5> getProcessMD5ListForUser(String corpid,String orgid) {
		List<NamucareProcessMd5> result = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("corpid", corpid);
		map.put("orgid", orgid);
		map.put("orgtype", Resource.ORG);
		map.put("corptype", Resource.CORP);
		try {
			// The caller's corpid and orgid are passed together with both type constants in a
			// single query.
			result = sqlMap.queryForList("Process.getProcessMD5ListForUser",map);
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
	/**
	 * 根据corpid 和orgid来获取对应的流程folder目录
	 * @param corpid
	 * @param orgid
	 */
	public static List<NamucareProcessFolder> getProcessFolderListForUser(String corpid,String orgid) {
		List<NamucareProcessFolder> result = null;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("corpid", corpid);
		map.put("orgid", orgid);
		map.put("orgtype", Resource.ORG);
		map.put("corptype", Resource.CORP);
		try {
			// Built with the same parameters as getProcessMD5ListForUser; null on failure.
			result = sqlMap.queryForList("Process.getProcessFolderListForUser",map);
		} catch (Exception ex) {
			Logger.error(ex,ex.fillInStackTrace());
		}
		return result;
	}
	
}
