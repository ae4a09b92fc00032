/*
 * Writes organization rows and their props, writable-folder and prohibition rows through a static
 * SqlMapClient. addOrg derives depth, order and paths from the parent org read through OrgStore,
 * takes ids from mapped queries and inserts the row. Multi-step methods call startTransaction,
 * then commitTransaction, and call endTransaction in finally, so a failure before the commit
 * leaves nothing committed. Failures reach the caller in different ways: some methods throw
 * CreateFailureException, some return null, false or -1, and others only log.
 */
package com.cytalix.ef.store.dbstore.org;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.corp.InvalidCorpException;
import com.cytalix.ef.org.InvalidOrgException;
import com.cytalix.ef.org.Org;
import com.cytalix.ef.resource.CreateFailureException;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class OrgCreator {
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * An empty corpid or name is rejected before any database work. After that, database failures
	 * are logged and reported by returning null instead of throwing.
	 */
	public static synchronized Org addOrg(Org org) throws CreateFailureException, InvalidOrgException {

		if (org.getCorpid().length() <= 0)
			throw new InvalidOrgException("invalid corporation id");

		if (org.getName().length() <= 0)
			throw new InvalidOrgException("invalid organization name");

		try {
			sqlMap.startTransaction();

			int orgdepth = 1;
			int orgorder = 1;

			String orgpath = "";

			// If no parent is found, the defaults stay: depth 1, order 1, and path "/" plus the
			// name.
			Org porg = OrgStore.getOrg(org.getOrgpid());
			if (porg != null) {
				orgdepth = porg.getDepth() + 1;
				// Example: a parent with depth 2, path "/A/B" and a highest child order of 3 gives
				// a new org "C" depth 3, order 4, parent_path "/A/B" and path "/A/B/C".
				orgorder = OrgStore.getMaxOrder(porg.getPath()) + 1;
				orgpath = porg.getPath();
			}

			org.setDepth(orgdepth);
			org.setOrder(orgorder);
			org.setParent_path(orgpath);
			org.setPath(orgpath + "/" + org.getName());
			
			// A new orgid is generated only when the caller left it null or empty.
			if(org.getOrgid() == null || org.getOrgid().isEmpty()) {
				Integer iorgid = (Integer) sqlMap.queryForObject("Org.getNextOrgId");
				org.setOrgid(iorgid + "");
			}
			else {
				//todo: 어짜피 orgid set 되어있으므로 지우자
				sqlMap.queryForObject("Org.getNextOrgId");
			}
			// idx always comes from its own query, whether or not the orgid was supplied.
			Integer idx = (Integer) sqlMap.queryForObject("Org.getNextGeneralOrgIdx");
			org.setIdx(idx);

			sqlMap.insert("Org.addOrg", org);

			// The commit is reached only after the insert succeeds. Otherwise endTransaction in
			// finally ends the transaction without committing.
			sqlMap.commitTransaction();

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
			org = null;

		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}

		return org;
	}

	/**
	 * Any update exception is logged and leaves result at 0. A database error and an update that
	 * matched no row therefore both end in CreateFailureException.
	 */
	public static synchronized void updateOrg(Org org) throws CreateFailureException, InvalidOrgException {
		int result = 0;

		if (org.getOrgid().length() <= 0)
			throw new InvalidOrgException("invalid organization id");

		try {
			result = sqlMap.update("Org.updateOrg", org);

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		if (result == 0)
			throw new CreateFailureException("failed to modify organization");
	}

	public static synchronized void removeOrg(String orgid) throws CreateFailureException, SQLException {
		HashMap map = new HashMap();

		try {
			sqlMap.startTransaction();

			// A missing org or an empty orgid is logged and reported to the caller as
			// CreateFailureException.
			Org org = OrgStore.getOrg(orgid);
			// This CreateFailureException is caught below, logged and rethrown to the caller.
			if (org == null || org.getOrgid().equals(""))
				throw new CreateFailureException("Remove orgid is null");

			// The delete receives the org's stored path together with the given orgid.
			map.put("path", org.getPath());
			map.put("orgid", orgid);

			sqlMap.delete("Org.removeOrgLidx", map);
			sqlMap.commitTransaction();

		} catch (CreateFailureException e) {
			Logger.error(e, e.fillInStackTrace());
			throw e;

		} catch (Exception e) {
			// Any other failure is only logged, so the caller sees a normal return. The delete is
			// not committed in that case.
			Logger.error(e, e.fillInStackTrace());

		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * An empty corpid gives InvalidCorpException. A delete that removes no rows, or that fails and
	 * is logged, gives CreateFailureException.
	 */
	public static synchronized void removeAllOrg(String corpid) throws InvalidCorpException, CreateFailureException {
		int result = 0;

		if (corpid.length() <= 0)
			throw new InvalidCorpException("invalid corporation id");

		try {
			result = sqlMap.delete("Org.removeAllOrg", corpid);

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}

		if (result == 0)
			throw new CreateFailureException("failed to remove corporation");
	}

	/**
	 * Inserts the removal record and reads its idx inside the same transaction. It returns -1 when
	 * an exception occurs before idx is assigned.
	 */
	public static int insertRemoveOrg(String orgid) {
		int idx = -1;
		try {
			sqlMap.startTransaction();

			Map map = new HashMap();
			map.put("orgid", orgid);
			sqlMap.insert("Org.insertRemoveOrg", map);
			
			idx = (Integer) sqlMap.queryForObject("Org.getLastRemoveIdx", orgid);
			
			sqlMap.commitTransaction();

		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}

		return idx;
	}
	
	/**
	 * Returns true only when the commit was reached. Any exception is logged and gives false. The
	 * next three methods follow the same pattern.
	 */
	public static boolean insOrgProps(HashMap<String, Object> param) {
		boolean isSuc = false;
		try {
			sqlMap.startTransaction();
			sqlMap.insert("Org.insOrgProps", param);
			
			sqlMap.commitTransaction();
			
			isSuc =true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		
		return isSuc;
	}
	
	public static boolean updOrgProps(HashMap<String, Object> param) {
		boolean isSuc = false;
		try {
			sqlMap.startTransaction();
			sqlMap.update("Org.updOrgProps", param);
			
			sqlMap.commitTransaction();
			
			isSuc = true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		
		return isSuc;
	}

	public static boolean updOrgPropsDiskTypeWithUserid(HashMap<String, Object> param) {
		boolean isSuc = false;
		try {
			sqlMap.startTransaction();
			sqlMap.update("Org.updOrgPropsDiskTypeWithUserid", param);
			
			sqlMap.commitTransaction();
			
			isSuc = true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		
		return isSuc;
	}

	public static boolean insRemoveOrgProps(HashMap<String, Object> param) {
		boolean isSuc = false;
		try {
			sqlMap.startTransaction();
			sqlMap.insert("Org.insRemoveOrgProps", param);
			
			sqlMap.commitTransaction();
			isSuc = true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		
		return isSuc;
	}
	
	/**
	 * Gives true only when the count query returns a value above 0. A failed query, or a null
	 * result that fails unboxing, is logged and gives false.
	 */
	public static boolean existsWritableFolder(HashMap<String, Object> param) {
		boolean isExists = false;
		try {
			sqlMap.startTransaction();
			int result = (Integer) sqlMap.queryForObject("existsWritableFolder", param);
			
			if(result > 0)
				isExists = true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		
		return isExists;
	}
	
	public static boolean insWritableFolder(HashMap<String, Object> param) {
		boolean isSuc = false;
		try {
			sqlMap.startTransaction();
			// The next seq is the current one plus 1, for example 4 becomes 5. It is stored in the
			// caller's own map under "seq", which the insert then uses.
			int seq = (Integer) sqlMap.queryForObject("getSeqWritableFolder", param);
			seq++;
			
			param.put("seq", seq);
			sqlMap.insert("insWritableFolder", param);
			
			sqlMap.commitTransaction();
			isSuc = true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		
		return isSuc;
	}
	
	public static boolean delWritableFolder(HashMap<String, Object> param) {
		boolean isSuc = false;
		try {
			sqlMap.startTransaction();
			sqlMap.delete("delWritableFolder", param);
			
			sqlMap.commitTransaction();
			isSuc = true;
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		
		return isSuc;
	}
	
	/**
	 * Failures are only logged, so the declared exceptions are not thrown by this body.
	 */
	public static synchronized void updOrgid(HashMap<String, String> hash) throws CreateFailureException,
			InvalidOrgException {
		try {
			sqlMap.update("updOrgid", hash);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	public synchronized static void updOrgLeader(String orgid, String leader) {
		try {
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("orgid", orgid);
			parms.put("leader", leader);
			
			sqlMap.update("updOrgLeader", parms);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	/**
	 * Does nothing when either path is null or empty. depth is added, as a String, only when it is
	 * positive, so 0 or a negative value leaves the key absent.
	 */
	public synchronized static void updOrgParentPath(String oldPath, String newPath,int depth) {
		if(oldPath != null && !oldPath.isEmpty() && newPath != null && !newPath.isEmpty()) {
			HashMap<String, String> parms = new HashMap<String, String>();
			try {
				parms.put("old_path", oldPath);
				parms.put("new_path", newPath);
				if(depth > 0)
					parms.put("depth", String.valueOf(depth));
				
				sqlMap.update("updOrgParentPath", parms);
			} catch (Exception e) {
				Logger.error(e, e.fillInStackTrace());
			}
		}
	}
	
	/**
	 * Failures are only logged, and nothing is reported to the caller.
	 */
	public synchronized static void addOrgProhibition(String orgid) {
		try {
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("orgid", orgid);
			
			sqlMap.insert("Org.insOrgProhibition", parms);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	public synchronized static void delOrgProhibition(String orgid) {
		try {
			HashMap<String, String> parms = new HashMap<String, String>();
			parms.put("orgid", orgid);
			
			sqlMap.insert("Org.delOrgProhibition", parms);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	/**
	 * Update failures are only logged, so the caller gets no signal of them.
	 */
	public synchronized static void updOrgProhibition(HashMap<String, String> parms) throws CreateFailureException,
		InvalidOrgException {
		try {
			sqlMap.update("Org.updOrgProhibition", parms);
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
}
