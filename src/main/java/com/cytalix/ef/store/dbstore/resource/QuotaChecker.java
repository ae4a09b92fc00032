/*
 * Reads folder quotas and used sizes through the shared iBATIS SqlMapClient and decides whether a
 * given size still fits. The check methods compare the size with getQuota's remaining space, which
 * is a folder's disksize from the Resource.getQuota rows minus getUsed. The summing queries turn
 * any failure into 0. getFolderQuota climbs from a folder, or from a linked folder's target, to
 * the nearest ancestor with a positive disksize.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.linkdir.LinkDir;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.store.dbstore.linkdir.LinkDirStore;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class QuotaChecker {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	private static HashMap<String, HashMap<String, Object>> scrutinizeFolderInfo;
	
	public static boolean check(String folderid, long size, String userId) {
		// Passes only when the size is strictly below the remaining space: with quota 100 and used
		// 60, a size of 39 passes and 40 fails. A folder without a positive quota leaves zero or
		// less, so any non-negative size fails.
		if(getQuota(folderid, userId) - size > 0) return true;
		return false;
	}
	
	public static boolean check(long quota, long size) {
		if(quota - size > 0) return true;
		return false;
	}
	
	public static boolean check(HttpServletResponse response, String folderid, long size, String userId) {
		if(getQuota(response, folderid, userId) - size > 0) return true;
		return false;
	}
	
	
	/**
	 * Takes the first positive disksize among the rows. If none is positive, the last row's value
	 * stays, and no rows leaves 0. The result is negative when used exceeds quota, and a failing
	 * query returns 0.
	 */
	public static long getQuota(String folderid, String userId) {
		long quota = 0;
		long used = 0;
		try {
			List list = sqlMap.queryForList("Resource.getQuota", folderid);
			ShareFolder folder = null;
			for (int i = 0; i < list.size(); i++) {
				folder = (ShareFolder)list.get(i);
				quota = folder.getDisksize();
				if ( quota > 0 ) break;
			}
			used = getUsed(folderid, userId);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
		return quota - used;
	}
	
	public static long getQuota(HttpServletResponse response, String folderid, String userId) {
		long quota = 0;
		long used = 0;
		try {
			List list = sqlMap.queryForList("Resource.getQuota", folderid);
			ShareFolder folder = null;
			for (int i = 0; i < list.size(); i++) {
				folder = (ShareFolder)list.get(i);
				quota = folder.getDisksize();
				if ( quota > 0 ) break;
			}
			used = getUsed(folderid, userId);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
		// The headers are written even after a failed query, then holding 0; a null response skips
		// them.
		if(response != null) {
			response.setHeader("used-size", used+"");
			response.setHeader("quota-size", quota+"");
		}
		
		return quota - used;
	}
	
	
	public static long getUsedForTotalFolder(String folderid, String userId) {
		return getUsed(folderid, true, userId);
	}
	
	public static long getUsed(String folderid, String userId) {
		return getUsed(folderid, false, userId);
	}
	 
	/**
	 * A null sum fails on unboxing and, like any other exception, is logged and returns 0.
	 */
	public static long getUsed(String folderid, boolean useDB, String userId) {
		try {
			Long size = (Long)sqlMap.queryForObject("Resource.getUsedQuotaByFolderId",  folderid);
			return size.longValue();
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			return 0;
		}
	}
	
	/**
	 * Synchronized on the class, as are the summing queries below; any exception, including a null
	 * sum, is logged at info level and yields 0.
	 */
	public synchronized static long getFolderSize(String path) {
		try {
			Long size = (Long)sqlMap.queryForObject("Resource.getUsedQuotaByPath",  path);
			return size.longValue();
		} catch (Exception e) {
			Logger.info("****No data in size table");
			return 0;
		}
	}
	
	public synchronized static long getAllUsed() {
		try {
			Long size = (Long)sqlMap.queryForObject("Resource.getUsedAllQuota");
			return size.longValue();
		} catch (Exception e) {
			Logger.info("****No data in size table");
			return 0;
		}
	}
	
	public synchronized static long getOrgUsed() {
		try {
			Long size = (Long)sqlMap.queryForObject("Resource.getUsedOrgFolderQuota");
			return size.longValue();
		} catch (Exception e) {
			Logger.info("****No data in size table");
			return 0;
		}
	}
	
	public synchronized static long getPrivateUsed() {
		try {
			Long size = (Long)sqlMap.queryForObject("Resource.getUsedPrivateFolderQuota");
			return size.longValue();
		} catch (Exception e) {
			Logger.info("****No data in size table");
			return 0;
		}
	}
	
	public synchronized static long getProjectUsed() {
		try {
			Long size = (Long)sqlMap.queryForObject("Resource.getUsedProjectFolderQuotaByPath");
			return size.longValue();
		} catch (Exception e) {
			Logger.info("****No data in size table");
			return 0;
		}
	}
	
	public static long getTotalQuota(String folderid) {
		long quota = 0;
		try {
			List list = sqlMap.queryForList("Resource.getQuota", folderid);
			ShareFolder folder = null;
			if (list != null && list.size() > 0){
				// Unlike getQuota, only the first row's disksize counts, even when it is 0.
				folder = (ShareFolder)list.get(0);
				quota = folder.getDisksize();
			}
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return quota;
	}
	
	public static ShareFolder getFolderQuota(String folderid) {
		ShareFolder targetFolder = ShareFolderStore.getFolder(folderid);
		// A linked folder is measured at its target, whose id is the link path up to the first
		// colon; without a LinkDir record the linked folder itself is returned with no walk.
		if(targetFolder.isLinkedFolder()) {
			LinkDir linkDir = LinkDirStore.getLinkDir(folderid);
			if(linkDir == null) return targetFolder;
			folderid = linkDir.getPath().split(":")[0];
			targetFolder = ShareFolderStore.getFolder(folderid);
		}
		
		try {
			ShareFolder quotaFolder = null;
			String paramFolderid = folderid;
			do {
				quotaFolder = (ShareFolder)sqlMap.queryForObject("Resource.getQuota", paramFolderid);
				// The walk stops at a missing row, a positive disksize or an empty parent path,
				// otherwise it moves to the parent id: for C (0) inside B (0) inside A (500) it
				// returns A's row.
				if ( quotaFolder == null || quotaFolder.getDisksize() > 0 || quotaFolder.getParent_path().isEmpty() ) return quotaFolder;
				
				paramFolderid = quotaFolder.getPid();
			} while (quotaFolder != null);
			return quotaFolder;
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return null;
	}
}
