/*
 * Writes a new disksize for one folder through Resource.updateDisksize, serialized on the class.
 */
package com.cytalix.ef.store.dbstore.resource;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.resource.ShareFolder;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;

public class QuotaManager {

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	
	public static synchronized void updateDisksize(String folderid, long size) throws CreateFailureException {
		int rows = 0;
		try {
			ShareFolder folder = new ShareFolder();
			folder.setDisksize(size);
			folder.setId(folderid);
			rows = sqlMap.update("Resource.updateDisksize", folder);
		} catch (SQLException e) {
			Logger.error(e, e.fillInStackTrace());
		}
		// rows stays 0 both when no folder matched and when the update threw, so either case ends
		// in CreateFailureException.
		if (rows == 0)
			throw new CreateFailureException("failed to update resources");
	}
}
