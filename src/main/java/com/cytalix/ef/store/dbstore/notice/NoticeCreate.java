package com.cytalix.ef.store.dbstore.notice;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.notice.Notice;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

public class NoticeCreate {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * Inserts the notice, then its recipient list. Insert errors are logged and reported to the
	 * caller as a CreateFailureException.
	 */
	public static synchronized void writeNotice(Notice notice) throws CreateFailureException {

		try {
			sqlMap.insert("Notice.writeNotice", notice);

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			throw new CreateFailureException(e.getMessage());
		}

		// Runs only after the insert above succeeded, because insert errors are thrown. A
		// null recipient array skips this step.
		if (notice.getUsers() != null) {
			NoticeUserCreate.addUser(notice.getIdx(), notice.getUsers());
		}

	}

	public static synchronized void updateNotice(Notice notice) throws CreateFailureException {
		int result = 0;

		try {
			result = sqlMap.update("Notice.updateNotice", notice);

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		// Recipients are replaced only when at least one notice row was updated. A failed or
		// zero-row update leaves them unchanged.
		if (result > 0) {
			NoticeUserCreate.removeUser(notice.getIdx());
			NoticeUserCreate.addUser(notice.getIdx(), notice.getUsers());
		}
	}

	public static synchronized void removeNotice(String noticeid) throws CreateFailureException {
		try {
			// A non-numeric noticeid makes parseInt throw. That is caught, logged and reported as
			// a failure, so nothing is deleted.
			sqlMap.delete("Notice.removeNotice", new Integer(Integer.parseInt(noticeid)));

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			throw new CreateFailureException(e.getMessage());
		}
	}

}
