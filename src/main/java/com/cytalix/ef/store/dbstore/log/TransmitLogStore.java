/*
 * Reads LogCount rows from the database through iBATIS statements in the "Log" namespace, grouped
 * per user, per organization or per corporation, and either bounded by a time-of-day window or by
 * a day range. Each query has two overloads: the paged one first runs the unpaged statement only
 * to count its rows, then runs a paged statement with "start" and "num" added to the same map, and
 * stores that count on the first returned element. The unpaged overload returns every row and sets
 * no total. All methods share one static SqlMapClient and turn the result list into an array
 * through makeLogs. Any exception is logged and the method returns null instead of throwing.
 */
package com.cytalix.ef.store.dbstore.log;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.log.LogCount;
import com.cytalix.ef.util.Logger;

import java.util.HashMap;
import java.util.List;

public class TransmitLogStore {
	/**
	 * Built once when the class loads and shared by every method; no method here opens or ends a
	 * transaction on it.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig.
		getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * Takes sdate, edate, starttime, endtime in that order, while the unpaged overload takes
	 * sdate, starttime, edate, endtime, so callers must match the order of the overload they call.
	 */
	public static LogCount[] getUserTimeLog(String corpid, String sdate, String edate, String starttime, String endtime,
			String target, String search, int page, int pageLen) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("sdate", sdate);
			map.put("edate", edate);
			map.put("starttime", starttime);
			map.put("endtime", endtime);

			// Only "username" or "userid" adds a name filter; any other target leaves both keys
			// out of the map. A null target throws here, is caught below, and the method returns
			// null.
			if(target.equals("username"))
				map.put("username", search);
			else if(target.equals("userid"))
				map.put("userid", search);

			// The full result is used only for its size, which becomes the total row count;
			// clearing it right after drops those rows before the paged query runs.
			list = sqlMap.queryForList("Log.getUserTimeLog", map);
			int total = list.size();
			list.clear();

			// The offset is zero-based: with pageLen 20, page 1 gives start 0 and page 3 gives
			// start 40. Page 0 would give a negative start.
			map.put("start", new Integer((page-1)*pageLen));
			map.put("num", new Integer(pageLen));
			list = sqlMap.queryForList("Log.getUserTimePagedLog", map);
			logs = makeLogs(list);
			// The total is carried only by the first element, so callers read it from logs[0]; an
			// empty page returns a zero-length array and carries no total.
			if(logs.length > 0) logs[0].setTotal(total);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		// Null when any step threw, including a failed count query, so callers must tell null
		// apart from an empty array.
		return logs;
	}
	/**
	 * Unpaged variant: the whole result of Log.getUserTimeLog is returned and no total is set on
	 * any element.
	 */
	public static LogCount[] getUserTimeLog(String corpid, String sdate, String starttime, String edate, String endtime,
			String target, String search) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("sdate", sdate);
			map.put("starttime", starttime);
			map.put("edate", edate);
			map.put("endtime", endtime);

			if(target.equals("username"))
				map.put("username", search);
			else if(target.equals("userid"))
				map.put("userid", search);
			list = sqlMap.queryForList("Log.getUserTimeLog", map);
			logs = makeLogs(list);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	/**
	 * Same count-then-page flow as the user query, but only the target "orgname" adds a filter
	 * key.
	 */
	public static LogCount[] getOrgTimeLog(String corpid, String sdate, String edate, String starttime, String endtime,
			String target, String search, int page, int pageLen) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("sdate", sdate);
			map.put("edate", edate);
			map.put("starttime", starttime);
			map.put("endtime", endtime);
			if(target.equals("orgname"))
				map.put("orgname", search);

			// The count comes from the unpaged organization statement, and the page from
			// Log.getOrgTimePagedLog with the same map plus start and num.
			list = sqlMap.queryForList("Log.getOrgTimeLog", map);
			int total = list.size();
			list.clear();
			map.put("start", new Integer((page-1)*pageLen));
			map.put("num", new Integer(pageLen));
			list = sqlMap.queryForList("Log.getOrgTimePagedLog", map);
			logs = makeLogs(list);
			if(logs.length > 0) logs[0].setTotal(total);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	public static LogCount[] getOrgTimeLog(String corpid, String sdate, String starttime, String edate, String endtime,
			String target, String search) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("sdate", sdate);
			map.put("starttime", starttime);
			map.put("edate", edate);
			map.put("endtime", endtime);
			if(target.equals("orgname"))
				map.put("orgname", search);
			list = sqlMap.queryForList("Log.getOrgTimeLog", map);
			logs = makeLogs(list);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	/**
	 * The paged corporation query puts a single "date" key in the map, whereas the unpaged
	 * overload below puts "sdate" and "edate" into the same Log.getCorpTimeLog statement.
	 */
	public static LogCount[] getCorpTimeLog(String corpid, String date, String starttime, String endtime,
			String target, String search, int page, int pageLen) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("date", date);
			map.put("starttime", starttime);
			map.put("endtime", endtime);
			// Only the target "corpname" adds a filter; other targets leave the query unfiltered
			// by name.
			if(target.equals("corpname"))
				map.put("corpname",search);
			list = sqlMap.queryForList("Log.getCorpTimeLog", map);
			int total = list.size();
			list.clear();
			map.put("start", new Integer((page-1)*pageLen));
			map.put("num", new Integer(pageLen));
			list = sqlMap.queryForList("Log.getCorpTimePagedLog", map);
			logs = makeLogs(list);
			if(logs.length > 0) logs[0].setTotal(total);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	/**
	 * Unpaged corporation query over a date and time window; returns every row with no total set.
	 */
	public static LogCount[] getCorpTimeLog(String corpid, String sdate, String starttime, String edate, String endtime,
			String target, String search) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("sdate", sdate);
			map.put("starttime", starttime);
			map.put("edate", edate);
			map.put("endtime", endtime);
			if(target.equals("corpname"))
				map.put("corpname",search);
			list = sqlMap.queryForList("Log.getCorpTimeLog", map);
			logs = makeLogs(list);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}

	/**
	 * Day-based queries use only startdate and enddate keys, with no time-of-day window.
	 */
	public static LogCount[] getUserDayLog(String corpid, String startdate, String enddate,
			String target, String search, int page, int pageLen) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			if(target.equals("username"))
				map.put("username", search);
			else if(target.equals("userid"))
				map.put("userid", search);
			list = sqlMap.queryForList("Log.getUserDayLog", map);
			int total = list.size();
			list.clear();
			// Same paging arithmetic as the time-based queries: start = (page - 1) * pageLen, so
			// page 2 with pageLen 10 starts at row 10.
			map.put("start", new Integer((page-1)*pageLen));
			map.put("num", new Integer(pageLen));
			list = sqlMap.queryForList("Log.getUserDayPagedLog", map);
			logs = makeLogs(list);
			if(logs.length > 0) logs[0].setTotal(total);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	/**
	 * Unpaged user day query; the same statement as the count step of the paged overload, returned
	 * in full.
	 */
	public static LogCount[] getUserDayLog(String corpid, String startdate, String enddate,
			String target, String search) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			if(target.equals("username"))
				map.put("username", search);
			else if(target.equals("userid"))
				map.put("userid", search);
			list = sqlMap.queryForList("Log.getUserDayLog", map);
			logs = makeLogs(list);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	/**
	 * Paged organization day query; the total on logs[0] is the size of the unpaged
	 * Log.getOrgDayLog result.
	 */
	public static LogCount[] getOrgDayLog(String corpid, String startdate, String enddate,
			String target, String search, int page, int pageLen) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			if(target.equals("orgname"))
				map.put("orgname", search);
			list = sqlMap.queryForList("Log.getOrgDayLog", map);
			int total = list.size();
			list.clear();
			map.put("start", new Integer((page-1)*pageLen));
			map.put("num", new Integer(pageLen));
			list = sqlMap.queryForList("Log.getOrgDayPagedLog", map);
			logs = makeLogs(list);
			if(logs.length > 0) logs[0].setTotal(total);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	public static LogCount[] getOrgDayLog(String corpid, String startdate, String enddate,
			String target, String search) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			if(target.equals("orgname"))
				map.put("orgname", search);
			list = sqlMap.queryForList("Log.getOrgDayLog", map);
			logs = makeLogs(list);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	/**
	 * Paged corporation day query; a target other than "corpname" leaves the search value unused.
	 */
	public static LogCount[] getCorpDayLog(String corpid, String startdate, String enddate,
			String target, String search, int page, int pageLen) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			if(target.equals("corpname"))
				map.put("corpname", search);
			list = sqlMap.queryForList("Log.getCorpDayLog", map);
			int total = list.size();
			list.clear();
			map.put("start", new Integer((page-1)*pageLen));
			map.put("num", new Integer(pageLen));
			list = sqlMap.queryForList("Log.getCorpDayPagedLog", map);
			logs = makeLogs(list);
			if(logs.length > 0) logs[0].setTotal(total);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	public static LogCount[] getCorpDayLog(String corpid, String startdate, String enddate,
			String target, String search) {
		LogCount[] logs = null;
		List list = null;
		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			if(target.equals("corpname"))
				map.put("corpname", search);
			list = sqlMap.queryForList("Log.getCorpDayLog", map);
			logs = makeLogs(list);
		}catch(Exception exc) {
			Logger.error(exc, exc.fillInStackTrace());
		}
		return logs;
	}
	/**
	 * Copies each list element into a new array of the same size; an empty list gives a
	 * zero-length array. Each element is cast to LogCount, so a row of any other type throws
	 * ClassCastException, and a null list throws NullPointerException; the query methods catch
	 * both and return null.
	 */
	public static LogCount[] makeLogs(List list) {
		LogCount[] logs = new LogCount[list.size()];
		for(int ii = 0; ii < list.size(); ii++) {
			logs[ii] = (LogCount)list.get(ii);
		}
		return logs;
	}
}
