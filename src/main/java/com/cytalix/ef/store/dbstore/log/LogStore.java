/*
 * Reads log records from the database through one iBATIS SqlMapClient, passing each query its
 * filters as a HashMap of named parameters. The Log and DownloadLog page lookups run a count
 * statement first, then a page statement whose zero-based start row is (page - 1) * pageLen, and
 * store the count on the first element of the returned array. The collect-history, revision, audit
 * and client methods instead return a map holding "log_list" and, when paging, "total_cnt". Most
 * methods catch a failure and return whatever they held at that point, such as null or a partly
 * filled map, instead of rethrowing.
 */
package com.cytalix.ef.store.dbstore.log;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.log.DownloadLog;
import com.cytalix.ef.log.Log;
import com.cytalix.ef.log.LogHistory;
import com.cytalix.ef.resource.Resource;
import com.cytalix.ef.session.LoginSessionListener;
import com.cytalix.ef.util.Logger;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogStore {

	/* ibatis Sql Map Client */
	private static SqlMapClient sqlMap;

	static {
		// Built once when the class loads and shared by every static method in the class.
		sqlMap = SqlMapConfig.getSqlMap(Conf.getEFSqlMapConfig());
	}

	/**
	 * Passes the Resource folder type constants and the logged-in user's corp, org and user ids to
	 * "Log.getSubFolderList", then converts the rows with makeLogs. A null login or a failed query
	 * is logged and the method returns null.
	 */
	public static Log[] getSubFolderList(String folderid, int start, int limit, LoginSessionListener login){
		Log[] logs = null;
		List list = null;
		try{
			HashMap map = new HashMap();
			/* 폴더타입 지정 */
			map.put("CORP", new Integer(Resource.CORP));
			map.put("ORG", new Integer(Resource.ORG));
			map.put("PRIVATE", new Integer(Resource.PRIVATE));
			/* 현재 로그인 사용자의 정보 */
			map.put("corpid",login.getCorpid());
			map.put("orgid",login.getOrgid());
			map.put("userid",login.getUserid());

			list = sqlMap.queryForList("Log.getSubFolderList",map);

			logs = makeLogs(list);

		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return logs;
	}

	/**
	 * Unpaged: returns every row "Log.getAllLog" yields for the filters, or null if the query
	 * fails.
	 */
	public static List getAllLog(String corpid,String [] eventtype,String startdate,String enddate,String username,String orgid,String corpname,String table){
		List<Log> list = null;
		try{
			HashMap map = new HashMap();
			map.put("corpid",corpid);
			map.put("startdate",startdate);
			map.put("enddate",enddate);
			map.put("username",username);
			map.put("orgid",orgid);
			map.put("corpname",corpname);
			map.put("eventtype",eventtype);
			map.put("table", table);

			list = sqlMap.queryForList("Log.getAllLog",map);
			// Here the total is the list size, not a separate count query: 37 rows sets 37 on the
			// first Log, so callers read the total from element 0.
			int total = list.size();
			if(total>0)
				list.get(0).setTotal(total);

		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}
		return list;
	}
	
	public static Log[] getPageLog(String corpid,String [] eventtype,String startdate,String enddate,String username,String orgid,String corpname,int page,int pageLen,String table){

		Log[] logs = null;
		List list = null;
		try{
			HashMap map = new HashMap();
			map.put("corpid",corpid);
			map.put("startdate",startdate);
			map.put("enddate",enddate);
			map.put("username",username);
			map.put("orgid",orgid);
			map.put("corpname",corpname);
			map.put("eventtype",eventtype);
			map.put("table", table);

			System.out.println(map);
			System.out.println(table);
			// The count runs before "start" and "num" are put in the map, so it covers every
			// matching row, not just this page.
			int total = ((Integer)sqlMap.queryForObject("Log.getLogCount",map)).intValue();

			// Zero-based offset: page 3 with pageLen 20 gives 40. When pageLen is 0, start is 0
			// and no "num" key is added.
			map.put("start",new Integer((page -1)*pageLen));
			if(pageLen!=0)
				map.put("num",new Integer(pageLen));
			

			list = sqlMap.queryForList("Log.getPageLog",map);

			logs = makeLogs(list);

			// Element 0 carries the full match count, for example 245, while the array holds only
			// this page.
			if(total>0) logs[0].setTotal(total);

		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}


		return logs;
	}

	/**
	 * A row that is not a Log throws ClassCastException, and a null list throws
	 * NullPointerException; neither is caught here.
	 */
	public static Log[] makeLogs(List list){
		Log[] logs = new Log[list.size()];
		for(int i=0;i<list.size();i++){
			logs[i] = (Log)list.get(i);
		}

		return logs;
	}


	/**
	 * Uses the same count-then-page order as getPageLog, over download rows filtered by date range
	 * and a search string. "num" is set even when pageLen is 0.
	 */
	public static DownloadLog[] getDownloadPageLog(String startdate,String enddate,String search,int page,int pageLen){

		DownloadLog[] logs = null;
		List list = null;
		try{
			HashMap map = new HashMap();
			map.put("startdate",startdate);
			map.put("enddate",enddate);
			map.put("search",search);

			int total = ((Integer)sqlMap.queryForObject("Log.getDownloadLogCount",map)).intValue();

			map.put("start",new Integer((page -1)*pageLen));
			map.put("num",new Integer(pageLen));

			list = sqlMap.queryForList("Log.getDownloadPageLog",map);

			logs = makeDownloadLogs(list);

			if(total>0) logs[0].setTotal(total);

		}catch(Exception e){
			Logger.error(e,e.fillInStackTrace());
		}


		return logs;
	}

	public static DownloadLog[] makeDownloadLogs(List list){
		DownloadLog[] logs = new DownloadLog[list.size()];
		for(int i=0;i<list.size();i++){
			logs[i] = (DownloadLog)list.get(i);
		}

		return logs;
	}
	
	/**
	 * 히스토리 검색
	 * @param user_id
	 * @param term
	 * @param page
	 * @return
	 */
	public static List<HashMap<String, Object>> getCollectHistory(String user_id, String term, int page) {
		List<HashMap<String, Object>> list = null;
		HashMap<String, Object> map;
		try{
			// Fixed page size of 10, so page 2 starts at row 10. When page is 0 or negative, no
			// "start" key is added.
			int limit = 10; //한 페이지 당 로우수 (고정)
			
			map = new HashMap<String, Object>();
			map.put("user_id", user_id);
			map.put("term", term);
			
			if (page > 0) {
				map.put("start", (page - 1) * limit);
			}
			
			list = sqlMap.queryForList("getCollectHistory", map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		
		return list;
	}
	
	/**
	 * select Count of History Master
	 * @param user_id
	 * @param term
	 * @return
	 */
	public static int getCollectHistoryCnt(String user_id, String term) {
		HashMap<String, Object> map;
		int retunCnt = 0;
		try {	
			map = new HashMap<String, Object>();
			map.put("user_id", user_id);
			map.put("term", term);
			
			// The Integer result is unboxed. A null result throws NullPointerException, which is
			// caught, and the method returns 0.
			retunCnt = (Integer) sqlMap.queryForObject("getCollectHistoryCnt", map);
		}catch(Exception e){
			Logger.error(e, e.fillInStackTrace());
		}
		return retunCnt;
	}
	
	
	/**
	 * get CollectHistoryLog List
	 * @param strDate
	 * @param endDate
	 * @param type
	 * @param val
	 * @param page
	 * @param offset
	 * @return
	 */
	public static HashMap<String, Object> getCollectHistoryLogObj(String strDate, String endDate, String type, String val, int page, int offset) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		long start;
		
		try {
			params.put("str_date", strDate);
			params.put("end_date", endDate);
			// type and val are added only together and only when val is non-empty, so a blank val
			// drops both filters even if type is set.
			if (val != null) {
				if (!val.isEmpty()) {
					params.put("type", type);
					params.put("val", val);
				}
				
			}
			
			//if offset=0 select all
			if (offset == 0) {
				// Select-all case: the full count becomes the page size, starting at row 0, and
				// the result has no "total_cnt". The count is cast to Long.
				long lOffset = (Long) sqlMap.queryForObject("getCollectHistoryLogCnt", params);
				params.put("start", 0);
				params.put("offset", lOffset);
			} else {
				// page 4 with offset 25 gives a start of 75.
				start = (page - 1) * offset;
				params.put("start", start);
				params.put("offset", offset);
				
				// The count runs with start and offset already in params.
				returnMap.put("total_cnt", ((Long) sqlMap.queryForObject("getCollectHistoryLogCnt", params)).longValue());
			}
			
			returnMap.put("log_list", sqlMap.queryForList("getCollectHistoryLogList", params));
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
		return returnMap;
	}
	
	/**
	 * Takes offset before page, the reverse of the other paged methods. Only SQLException is
	 * caught, and it is printed rather than logged, so a cast or unboxing failure reaches the
	 * caller.
	 */
	public static HashMap<String, Object> getRevisionLog(String startDate, String endDate, String type, String val, int offset, int page) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		long start;
		
		try {
			params.put("str_date", startDate);
			params.put("end_date", endDate);
			if (val != null) {
				if (!val.isEmpty()) {
					params.put("type", type);
					params.put("val", val);
				}
				
			}
			
			//if offset=0 select all
			if (offset == 0) {
				long lOffset = (Long) sqlMap.queryForObject("getRevisionCnt", params);
				params.put("start", 0);
				params.put("offset", lOffset);
			} else {
				start = (page - 1) * offset;
				params.put("start", start);
				params.put("offset", offset);
				
				returnMap.put("total_cnt", sqlMap.queryForObject("getRevisionCnt", params));
			}
			returnMap.put("log_list", sqlMap.queryForList("getRevisionLogList", params));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return returnMap;
	}

	/**
	 * Any exception returns null without logging, so null means either no row or a failure.
	 */
	public static Map getRevisionData(String path, String revision_path) {
		try {
			Map params=new HashMap<String, String>();
			params.put("file", path);
			params.put("revision_path", revision_path);
			return (Map) sqlMap.queryForObject("Log.getRevisionData", params);
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * 감사로그
	 * @return
	 */
	public static HashMap<String, Object> getAuditLogListObj(String strDate, String endDate, String selAction, int page, int offset, String table) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		long start;
		
		try {
			params.put("str_date", strDate);
			params.put("end_date", endDate);
			params.put("table", table);
			
			if (selAction != null) {
				// A null, empty or "all" selAction adds no "sel_action" filter. table is passed
				// through unchanged.
				if (!selAction.isEmpty() && !"all".equals(selAction)) {
					params.put("sel_action", selAction);
				}
			}
			
			//전체보기 일 경우
			if (offset == 0) {
				long lOffset = (Long) sqlMap.queryForObject("getAuditLogListCnt", params);
				params.put("start", 0);
				params.put("offset", lOffset);
			} else {
				start = (page - 1) * offset;
				params.put("start", start);
				params.put("offset", offset);
				
				returnMap.put("total_cnt", ((Long) sqlMap.queryForObject("getAuditLogListCnt", params)).longValue());
			}
			
			returnMap.put("log_list", sqlMap.queryForList("getAuditLogList", params));
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
		return returnMap;
	}
	
	
	/**
	 * get Client Log
	 * @return
	 */
	public static HashMap<String, Object> getClientLogObj(String strDate, String endDate, String selAction, int page, int offset) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		long start;
		
		try {
			params.put("str_date", strDate);
			params.put("end_date", endDate);
			
			if (selAction != null) {
				if (!selAction.isEmpty() && !"all".equals(selAction)) {
					params.put("sel_action", selAction);
				}
			}
			
			//전체보기 일 경우
			if (offset == 0) {
				long lOffset = (Long) sqlMap.queryForObject("selClinetLogListCnt", params);
				params.put("start", 0);
				params.put("offset", lOffset);
			} else {
				start = (page - 1) * offset;
				params.put("start", start);
				params.put("offset", offset);
				
				returnMap.put("total_cnt", ((Long) sqlMap.queryForObject("selClinetLogListCnt", params)).longValue());
			}
			
			returnMap.put("log_list", sqlMap.queryForList("selClinetLogList", params));
		} catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
		return returnMap;
	}
	
	/**
	 * Returns null when the query fails, which a caller can tell apart from an empty list.
	 */
	public static List<LogHistory> getLogHistory() {
		List<LogHistory> list = null;
		
		try {
			list = sqlMap.queryForList("getLogHistory");
		}catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
		return list;
	}
	
	//audit log history
	public static List<LogHistory> getAuditLogHistory() {
		List<LogHistory> list = null;
		
		try {
			list = sqlMap.queryForList("getAuditLogHistory");
		}catch (Exception e) {
			Logger.error(e, e.fillInStackTrace());
		}
		
		return list;
	}


}
