/*
 * Reads notices through a static SqlMapClient built once from the EF sql-map config. Each list
 * reader runs one mapped statement and turns the returned List into a Notice array with
 * makeNotices. Any exception is logged and swallowed, so a failed read returns null while a read
 * with no rows returns an empty array; callers must check for null. getNotice also returns null,
 * both on failure and when no row is returned.
 */
package com.cytalix.ef.store.dbstore.notice;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.notice.Notice;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

public class NoticeStore {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	public static Notice getNotice(int idx) {
		Notice notice = null;

		try {
			notice = (Notice) sqlMap.queryForObject("Notice.getNotice", new Integer(idx));

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return notice;
	}

	public static Notice[] getNoticeList() {
		Notice[] noticeList = null;
		List resultList = null;

		try {
			resultList = sqlMap.queryForList("Notice.getNoticeList");
			noticeList = makeNotices(resultList);

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return noticeList;
	}

	public static Notice[] getAnonyNoticeList() {
		Notice[] noticeList = null;
		List resultList = null;

		try {
			HashMap map = new HashMap();
			// Both filter values are fixed, so this reader takes no caller input.
			map.put("target", "A");
			map.put("status", "A");

			resultList = sqlMap.queryForList("Notice.getAnonyNoticeList", map);
			noticeList = makeNotices(resultList);

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return noticeList;
	}

	public static Notice[] getNoticeList(String corpid, String orgid, String userid) {
		Notice[] noticeList = null;
		List resultList = null;

		try {
			HashMap map = new HashMap();
			// The three Resource type constants go in the map beside the caller's ids, so the
			// mapped statement receives them as parameters.
			map.put("PRIVATE", new Integer(Resource.PRIVATE));
			map.put("ORG", new Integer(Resource.ORG));
			map.put("CORP", new Integer(Resource.CORP));

			map.put("orgid", orgid);
			map.put("userid", userid);
			map.put("corpid", corpid);

			resultList = sqlMap.queryForList("Notice.getTargetNoticeList", map);
			noticeList = makeNotices(resultList);

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		return noticeList;
	}

	/**
	 * Keeps the list order. A null list throws here, and the readers above catch that and return
	 * null.
	 */
	public static Notice[] makeNotices(List resultList) {
		Notice[] noticeList = new Notice[resultList.size()];

		for (int i = 0; i < resultList.size(); i++) {
			noticeList[i] = (Notice) resultList.get(i);
		}

		return noticeList;
	}
}
