/*
 * Loads the recipients of one notice by its idx from the Notice.getUsers statement, passing the
 * three Resource type constants with idx, and copies them into a Resource array. A failure is
 * logged and gives null, while a notice with no recipients gives an empty array.
 */
package com.cytalix.ef.store.dbstore.notice;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

public class NoticeUserStore {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	public static Resource[] getUsers(int idx) {
		Resource[] users = null;
		List resultList = null;
		HashMap map = new HashMap();

		try {
			map.put("PRIVATE", new Integer(Resource.PRIVATE));
			map.put("ORG", new Integer(Resource.ORG));
			map.put("CORP", new Integer(Resource.CORP));
			map.put("idx", new Integer(idx));

			resultList = sqlMap.queryForList("Notice.getUsers", map);
			users = makeResources(resultList);

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return users;
	}

	/**
	 * Copies in list order, and each element must be a Resource.
	 */
	public static Resource[] makeResources(List resultList) {
		Resource[] users = new Resource[resultList.size()];

		for (int i = 0; i < resultList.size(); i++) {
			users[i] = (Resource) resultList.get(i);
		}

		return users;
	}
}
