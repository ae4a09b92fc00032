/*
 * Reads and writes policy, collection-target, surveillance-program, smart-update and
 * collector-machine rows through one shared iBATIS SqlMapClient, passing each method's arguments
 * to a named mapped statement. SQL failures that are caught are logged or printed and not
 * rethrown, so callers learn of a failure only from the methods that return a value or flag.
 * Several methods wrap their statements in startTransaction and commitTransaction, with
 * endTransaction in finally, which rolls back when no commit was reached. changeMachineManager
 * reads the user's machines and same-organization users through other stores, then reassigns every
 * machine in a single transaction.
 */
package com.cytalix.ef.store.dbstore.policy;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.policy.Collector;
import com.cytalix.ef.policy.Policy;
import com.cytalix.ef.resource.RepositoryHelper;
import com.cytalix.ef.store.dbstore.config.SysConfManager;
import com.cytalix.ef.store.dbstore.user.UserStore;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class PolicyCreator {
	/**
	 * Built once at class initialization from the configured EF sql-map file and shared by every
	 * method; iBATIS binds a started transaction to the calling thread, so only that thread's
	 * statements join it.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * 들어온 정책을 받아서 업데이트
	 * @param policy 업데이트할 정책
	 */ 
	public static void modifyPolicy(Policy policy) {
		try {
			// The map hands the mapped statement the policy's name, use, value and desc; a null
			// policy throws NullPointerException here, which the SQLException handler does not
			// catch.
			HashMap map = new HashMap();
			map.put("name", policy.getName());
			map.put("use", policy.getUse());
			map.put("value", new Integer(policy.getValue()));
			map.put("desc", policy.getDesc());

			// The affected-row count is discarded, so a policy name that matches no row changes
			// nothing and reports nothing.
			sqlMap.update("Policy.modifyPolicy", map);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public static void modDormancyPolicy(HashMap<String, Object> map){
		try{
			// The caller's map goes to the statement unchanged, so its keys must already match
			// what Policy.modDormancyPolicy expects.
			sqlMap.update("Policy.modDormancyPolicy", map);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public static void updCollectPolicyFirst(HashMap<String, Object> params) {
		try {
			sqlMap.update("updCollectPolicyFirst", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	} 

	public static void updCollectPolicy(HashMap<String, Object> params) {
		try {
			sqlMap.update("updCollectPolicy", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	public static void insCollectTarget(HashMap<String, Object> params) {
		try {
			sqlMap.insert("insCollectTarget", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	public static void updCollectTarget(HashMap<String, Object> params) {
		try {
			sqlMap.update("updCollectTarget", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	public static void delCollectTarget(HashMap<String, Object> params) {
		try {
			sqlMap.delete("delCollectTarget", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	public static void delCollectTargetAll() {
		try {
			// Runs with no parameter object; restoreCollectTarget runs this same statement inside
			// its own transaction.
			sqlMap.delete("delCollectTargetAll");
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	public static void insCollectPolicy(HashMap<String, Object> params) {
		try {
			sqlMap.update("insCollectPolicy", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	public static void delCollectPolicy(HashMap<String, Object> params) {
		try {
			sqlMap.update("delCollectPolicy", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	//pcMngCollectTarget 업데이트가 필요한 부서와 사용자의 디폴트값 인서트
	public static void insCollectDefaultUser() {
		try {
			sqlMap.insert("insCollectDefaultUser");
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}
	//pcMngCollectTarget 업데이트가 필요한 부서와 사용자의 디폴트값 업데이트
	public static void updCollectDefaultUser(HashMap<String, String> params) {
		try {
			sqlMap.update("updCollectDefaultUser", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public static void newDeleteCollectTarget() {
		try {
			// Passes an explicit null parameter, so the statement must not depend on any input
			// value.
			sqlMap.delete("newDeleteCollectTarget", null);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public static List<Map<String, Object>> list(Map<String, Object> param) {
		// Starts as an empty list so that a failed query returns an empty list rather than null.
		List<Map<String, Object>> resultList = new ArrayList<Map<String,Object>>();
		try {
			// max_no and page_no may arrive as any objects whose toString is numeric; a missing
			// key throws NullPointerException and a non-numeric one throws NumberFormatException,
			// neither caught by the SQLException handler.
			int max = Integer.parseInt(param.get("max_no").toString());
			int pageNum = Integer.parseInt(param.get("page_no").toString());
			// The caller's map is overwritten with the parsed Integer and the derived row offset.
			param.put("max_no", max);
			// The offset is the number of rows on earlier pages: max_no 10 and page_no 3 give
			// start 20, and page 1 gives start 0.
			param.put("start", max*(pageNum-1));
			resultList = sqlMap.queryForList("list", param);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultList;
	}

	public static List<Map<String, Object>> smartVerList() {
		List<Map<String, Object>> resultList = new ArrayList<Map<String,Object>>();
		try {
			// Returns an empty list, not null, when the query fails.
			resultList = sqlMap.queryForList("smartVerList");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultList;
	}

	public static int totalList(Map<String, Object> param) {
		int total = 0;
		try {
			// The Integer result is unboxed, so a null result throws NullPointerException, which
			// is not caught; on SQLException the total stays 0.
			total = (Integer)sqlMap.queryForObject("totalList", param);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return total;
	}

	public static void delSmartUpdate(int no) {
		try {
			sqlMap.delete("delSmartUpdate", no);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static Map<String, Object> detailList(int i) {
		Map<String, Object> resultList = new HashMap<String, Object>();
		try {
			// iBATIS returns null when no row matches, so callers can get null here; only an
			// SQLException leaves the empty map in place.
			resultList = (Map)sqlMap.queryForObject("detailList", i);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultList;
	}

	public static List<Map<String, Object>> logList(int no) {
		List<Map<String, Object>> resultList = new ArrayList<Map<String,Object>>();
		try {
			resultList = sqlMap.queryForList("smartLogList",no);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resultList;
	}

	public static void updCollectUserPolicy(HashMap<String, Object> params) {
		try {
			// "gcvalue" must be present; a missing value throws NullPointerException, which is not
			// caught here. When it is the string "0", allCollectInfo runs first and then the
			// per-user update. The two run in one shared transaction.
			sqlMap.startTransaction();
			if(params.get("gcvalue").equals("0")) {
				sqlMap.update("allCollectInfo");
			}
			sqlMap.update("updCollectUserPolicy", params);
			sqlMap.commitTransaction();
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		} finally {
			// Without a prior commit, endTransaction rolls back, so a failing per-user update also
			// undoes allCollectInfo.
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static void insSurveillanceProgram(HashMap<String, Object> params) {
		try {
			sqlMap.insert("insSurveillanceProgram", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public static void updSurveillancepolicy(HashMap<String, Object> params) {
		try {
			sqlMap.update("updSurveillancepolicy", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public static void updSurveillanceProgram(HashMap<String, Object> params) {
		try {
			sqlMap.update("updSurveillanceProgram", params);
		} catch(SQLException sqle) {
			Logger.error(sqle, sqle.fillInStackTrace());
		}
	}

	public static void delSurveillanceProgram(String id) {
		try {
			sqlMap.delete("delSurveillanceProgram", id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	// 수집 폴더 경로 기준으로 수집정책 업데이트 쿼리 호출
	public static void updCollectPolicyForStorage(String path) {
		try {
			// Catches every Exception, not only SQLException, so no failure from this update
			// reaches the caller.
			sqlMap.update("updCollectPolicyForStorage", path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 이미 사용 중인 머신 이름이면 "_번호"를 붙여 사용되지 않은 이름을 찾는다.
	public static synchronized String checkCollectorMachineName(String machineName) {
		int cnt = 0;
		// Starts with the requested name; if it is free on the first query, it is returned
		// unchanged.
		String returnMachineName = machineName;
		List<Collector> searchCollector;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("machine_name", machineName);
		boolean existsMachineName = false;
		try {
			do {
				searchCollector = (List<Collector>) sqlMap.queryForList("getCollectorMachine", params);
				if (searchCollector != null && searchCollector.size() > 0) {
					existsMachineName = true;
					cnt = cnt + 1;
					// The counter is always appended to the original name, never to the last
					// candidate: if "PC" and "PC_1" exist, the loop tries "PC_1", then "PC_2", and
					// returns "PC_2" when no collector has it.
					returnMachineName = machineName + "_" + cnt;
					params.put("machine_name",returnMachineName);
				} else {
					existsMachineName = false;
				}
			} while (existsMachineName);
		} catch (Exception e) {
			// On a failed query the loop stops, and the last candidate built so far is returned.
			Logger.error(e, e.fillInStackTrace());
		}
		
		return returnMachineName;
	}
	
	public static synchronized void insCollectorMachine(Collector params, HttpSession session) {
		try {
			sqlMap.startTransaction();
			sqlMap.insert("insCollectorMachine", params);
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Runs after endTransaction whether the insert committed or was rolled back.
			RepositoryHelper.getMachinesPath(params.getMachine_name(), false);
		}
	}
	
	public static synchronized boolean updCollectorMachineName(Collector params) {
		boolean isUpdated = false;
		try {
			sqlMap.startTransaction();
			int cnt = sqlMap.update("updCollectorMachineName", params);
			// Set from the affected-row count, so a machine that matches no row leaves the result
			// false.
			if (cnt > 0) {
				isUpdated = true;
			}
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
			}
		}
		return isUpdated;
	}
	
	public static synchronized void delEnableCollectorMac(String machine_name) {
		try {
			sqlMap.startTransaction();
			sqlMap.delete("delEnableCollectorMac", machine_name);
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static synchronized void updEnableCollectorMachine(String machineName, String enabled) {
		try {
			Collector params = new Collector();
			// Parsing happens before the transaction starts, so a non-numeric enabled value is
			// logged and no update is issued.
			params.setEnabled(Integer.parseInt(enabled));
			params.setMachine_name(machineName);
			sqlMap.startTransaction();
			sqlMap.update("updEnableCollectorMachine", params);
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static synchronized void updMachineUserid(Collector params) {
		try {
			sqlMap.startTransaction();
			sqlMap.update("updMachineUserid", params);
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static synchronized void updMachineFolderSize(Collector params) {
		try {
			sqlMap.startTransaction();
			sqlMap.update("updMachineFolderSize", params);
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static synchronized void backupCollectTarget(String filePath) {
		try {
			// The file path is the statement's only input, and the returned object is discarded.
			sqlMap.queryForObject("backupCollectTarget", filePath);
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
	}
	
	public static synchronized void restoreCollectTarget(String filePath) {
		try {
			// The table is emptied before the restore insert. Both run in one transaction, so a
			// failed insert rolls back the emptying (a DELETE, as TRUNCATE would commit at once).
			sqlMap.startTransaction();
			sqlMap.delete("delCollectTargetAll");
			sqlMap.insert("restoreCollectTarget", filePath);
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static synchronized void updMachineFolderStatus(Collector params) {
		try {
			sqlMap.startTransaction();
			// changeMachineManager runs this same statement, together with updMachineUserid,
			// inside its own loop and transaction.
			sqlMap.update("updMachineFolderStatus", params);
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 사용자의 PC 관리자를 같은 부서의 첫 번째 사용자로 변경한다.
	public static synchronized boolean changeMachineManager(String userid, String orgid) {
		// When the feature flag is off, the method reports success without touching any machine.
		if (!SysConfManager.getSystem().getBoolean("CHANGE_MACHINE_MANAGER_USE")) {
			return true;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("user_id", userid);
		// Looks machines up by the departing user's id under the key user_id.
		List<Collector> machineList = PolicyStore.getCollectorMachineList(params);
		if (machineList==null || machineList.size()==0) {
			// A user with no machines has nothing to reassign, and that counts as success.
			return true;
		}
		List<HashMap<String, String>> userList = UserStore.getOrgUserSortList(userid, orgid);
		// An empty or null user list is the only case before the transaction that returns false,
		// because there is nobody to hand the machines to.
		if (userList==null || userList.size()==0) {
			Logger.error(String.format("#####\tfailed to change PC management user, because userList is empty. before orgid: %s", orgid));
			return false;
		}
		// The first row of the organization user list becomes the new manager of every one of the
		// user's machines.
		String targetUserid = userList.get(0).get("userid");
		String targetName = userList.get(0).get("name");
		try {
			sqlMap.startTransaction();
			// Both updates for every machine share one transaction, so a failure on any machine
			// rolls back the changes made to earlier machines.
			for (Collector machine: machineList) {
				machine.setUser_id(targetUserid);
				machine.setStatus(2);
				sqlMap.update("updMachineFolderStatus", machine);
				sqlMap.update("updMachineUserid", machine);
				// The info line is logged before commit, so it can appear for a change that is
				// later rolled back.
				Logger.info(String.format("PC management user changed, mac: %s | machineName: %s | name: %s", machine.getMac(), machine.getMachine_name(), targetName));
			}
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
			// The finally block still runs endTransaction before this false is returned, rolling
			// the changes back.
			return false;
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// false is returned when the transaction failed; true only after a commit.
		return true;
	}
	
	public static synchronized void updMachineFolderWriteEnable(Collector params) {
		try {
			sqlMap.startTransaction();
			// Runs as a single update in its own transaction, so it commits independently of any
			// other machine change.
			sqlMap.update("updMachineFolderWriteEnable", params);
			sqlMap.commitTransaction();
		} catch(Exception e) {
			Logger.error(e, e.fillInStackTrace());
		} finally {
			try {
				sqlMap.endTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
}
