package com.cytalix.ef.store.dbstore.approval;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.approval.Approval;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

/**
 * Unlike ApprovalCreator, this uses no explicit transaction and leaves corpid unchanged.
 */
public class HHIApprovalCreator {	

	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * 지정된 결재입력
	 */	
	public synchronized static void addApproval(Approval app) throws CreateFailureException {

		try {
			// Any exception is logged and rethrown as CreateFailureException so callers know
			// the insert failed.
			sqlMap.insert("Approval.HHIaddApproval", app);
		}
		catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			throw new CreateFailureException(e.getMessage());
		}
	}

}
