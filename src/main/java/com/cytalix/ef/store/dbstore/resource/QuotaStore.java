/*
 * Reads quota figures and folder lists from the Quota statements; each method logs an SQLException
 * and returns its default of 0 or null.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.List;

public class QuotaStore {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	public static long getQuota(String folderid) {
		long quota = 0;
		try {
			Long size = (Long)sqlMap.queryForObject("Quota.getQuotaSize", folderid);
			// A null result, as with no matching row, also gives 0.
			quota = size == null ? 0 : size.longValue();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return quota;
	}
	
	public static long getTotalQuota() {
		long quota = 0;
		// The two type flags are joined with bitwise OR into the single value the query receives.
		int type = Resource.CORP | Resource.FOLDER;
		try {
			Long total = (Long)sqlMap.queryForObject("Quota.getTotalQuotaSize", new Integer(type));
			quota = total == null ? 0 : total.longValue();
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return quota;
	}
	
	public static ShareFolder[] getFolderList(String folderid) {
		List list = null;
		ShareFolder[] folders = null;
		ShareFolder folder = new ShareFolder();
		folder.setId(folderid);
		try {
			list = sqlMap.queryForList("Quota.getFolderList", folder);
			// folders stays null when the query fails.
			folders = ShareFolderStore.makeShareFolderList(list);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		return folders;
	}
}
