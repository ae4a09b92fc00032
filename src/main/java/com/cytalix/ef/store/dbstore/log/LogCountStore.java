/*
 * Builds per-company log counts as LogCount arrays. timeChart, dayChart and monthChart put their
 * arguments into a HashMap under fixed keys and run a named iBATIS statement through the shared
 * sqlMap client; makeLogs then turns the returned list into an array. If anything inside their try
 * blocks throws, the error is logged and null is returned. The monthLastDay and total* methods
 * assemble Oracle SQL text and positional parameter lists in local variables. totalMonthUsage and
 * totalMonthCount use monthLastDay's array to build the end date of each month range.
 */
package com.cytalix.ef.store.dbstore.log;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.cytalix.ef.config.Conf;
import com.cytalix.ef.config.SqlMapConfig;
import com.cytalix.ef.log.LogCount;
import com.cytalix.ef.util.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LogCountStore {

	/**
	 * Built once when the class loads and shared by every static method, so all statements go
	 * through the same client from the EF sql-map configuration.
	 */
	private static SqlMapClient sqlMap = SqlMapConfig
			.getSqlMap(Conf.getEFSqlMapConfig());

	/**
	 * Map keys must match the parameter names used by the "Log.timeChart" mapped statement; this
	 * overload leaves out the userid, username and orgname keys entirely.
	 */
	public static LogCount[] timeChart(String corpid, String sdate, String edate) {
		LogCount[] logs = null;
		List list = null;

		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("sdate", sdate);
			map.put("edate", edate);
			list = sqlMap.queryForList("Log.timeChart", map);
			logs = makeLogs(list);
		} catch (Exception e) {
			Logger.error(e, e);
		}

		return logs;
	}

	/**
	 * Runs the same "Log.timeChart" statement as the three-argument overload, but always supplies
	 * the user and organisation keys as well.
	 */
	public static LogCount[] timeChart(String corpid, String sdate,
			String edate, String userid, String username, String orgname) {
		LogCount[] logs = null;
		List list = null;

		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("sdate", sdate);
			map.put("edate", edate);
			// Null filters become empty strings, so these three keys are always present with
			// non-null values. The date and company arguments are passed through unchanged.
			map.put("userid", userid == null ? "" : userid);
			map.put("username", username == null ? "" : username);
			map.put("orgname", orgname == null ? "" : orgname);
			list = sqlMap.queryForList("Log.timeChart", map);
			logs = makeLogs(list);
		} catch (Exception e) {
			Logger.error(e, e);
		}

		return logs;
	}

	/**
	 * Runs "Log.dayChart" with the given start date and a derived enddate key.
	 */
	public static LogCount[] dayChart(String corpid, String startdate) {
		LogCount[] logs = null;
		List list = null;
		// Keeps the first seven characters, the "yyyy-mm" part of a "yyyy-mm-dd" string. This sits
		// outside the try, so a null or shorter startdate throws to the caller instead of
		// returning null.
		String enddate = startdate.substring(0, 7);

		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("startdate", startdate);
			map.put("enddate", enddate);
			list = sqlMap.queryForList("Log.dayChart", map);
			logs = makeLogs(list);
		} catch (Exception e) {
			Logger.error(e, e);
		}

		return logs;
	}

	/**
	 * Sends only the company and the year taken from sdate to "Log.monthChart".
	 */
	public static LogCount[] monthChart(String corpid, String sdate) {
		LogCount[] logs = null;
		List list = null;
		// The first four characters are taken as the year. It runs before the try, so a null or
		// shorter sdate propagates as an exception.
		String year = sdate.substring(0, 4);

		try {
			HashMap map = new HashMap();
			map.put("corpid", corpid);
			map.put("year", year);
			list = sqlMap.queryForList("Log.monthChart", map);
			logs = makeLogs(list);
		} catch (Exception e) {
			Logger.error(e, e);
		}

		return logs;
	}

	/**
	 * An empty list gives an empty array. A null list or an element that is not a LogCount throws,
	 * and callers catch that and return null.
	 */
	public static LogCount[] makeLogs(List list) {
		LogCount[] logs = new LogCount[list.size()];
		for (int i = 0; i < list.size(); i++) {
			logs[i] = (LogCount) list.get(i);
		}
		return logs;
	}

	/**
	 * Lays out one single-row SELECT from DUAL per month, each taking one date placeholder and
	 * reading last_day of it.
	 */
	public static int[] monthLastDay(int year) {
		int[] lastDays = new int[12];

		// 해당 년도와 월에 마지막 일자 구하는 쿼리
		StringBuffer query = new StringBuffer();
		query
				.append("\n SELECT\t\t rownum, day.lastday");
		query.append("\n FROM		(  ");
		// Eleven blocks joined by UNION ALL plus the final block appended after the loop give
		// twelve SELECTs, one per month.
		for (int i = 0; i < 11; i++) {
			query
					.append("\n 			 SELECT		SUBSTR(to_char(last_day(?)), 7,7) as lastday ");
			query.append("\n 			 FROM 		DUAL ");
			query.append("\n 			 UNION ALL ");
		}
		query
				.append("\n 			 SELECT		SUBSTR(to_char(last_day(?)), 7,7) as lastday ");
		query.append("\n 			 FROM 		DUAL ");
		query.append("\n 			) day ");

		// Index i holds the first day of month i+1; for example, index 1 is year + "-02-01".
		ArrayList params = new ArrayList();
		params.add(0, year + "-01-01");
		params.add(1, year + "-02-01");
		params.add(2, year + "-03-01");
		params.add(3, year + "-04-01");
		params.add(4, year + "-05-01");
		params.add(5, year + "-06-01");
		params.add(6, year + "-07-01");
		params.add(7, year + "-08-01");
		params.add(8, year + "-09-01");
		params.add(9, year + "-10-01");
		params.add(10, year + "-11-01");
		params.add(11, year + "-12-01");

		return lastDays;
	}

	// 이번 주를 구하는 쿼리
	public static int thisWeek() {
		int thisWeek = 0;

		StringBuffer query = new StringBuffer();
		query.append("\n SELECT		TO_CHAR(sysdate,'IW') AS week ");
		query.append("\n FROM		dual ");

		return thisWeek;
	}

	/**
	 * Each block sums dl_size per dl_regdate inside a month range, then groups the sums by
	 * characters 4–5 of dl_regdate.
	 */
	public static LogCount[] totalMonthUsage(int year) {
		LogCount[] total = null;
		LogCount month = null;
		// 마지막 일자에 대한 배열
		int[] lastDays = monthLastDay(year);

		StringBuffer query = new StringBuffer();
		// 1~11월 까지의 사용량
		for (int i = 0; i < 11; i++) {
			// Eleven looped blocks plus the trailing block make twelve, with two placeholders
			// each, so twenty-four values are needed.
			query
					.append("\n SELECT		monthlog.month,  ");
			query
					.append("\n 			NVL(SUM(monthlog.total), 0) AS usage  ");
			query.append("\n FROM		( ");
			query
					.append("\n 			SELECT		SUBSTR(dl_regdate, 4, 2) AS month, ");
			query
					.append("\n 						NVL(SUM(dl_size), 0) AS total ");
			query.append("\n 			FROM		data_log ");
			query
					.append("\n 			WHERE		dl_regdate between to_date(?, 'yyyy-mm-dd pm hh:mi:ss') AND to_date(? ||' 오후 11:59:59', 'yyyy-mm-dd pm hh:mi:ss') ");
			query.append("\n 			GROUP BY	dl_regdate ");
			query.append("\n 			) monthlog ");
			query.append("\n GROUP BY	monthlog.month ");
			query.append("\n UNION ALL ");
		}
		// 마지막 월에 대한 사용량
		query
				.append("\n SELECT		monthlog.month,  ");
		query
				.append("\n 			NVL(SUM(monthlog.total),0) AS usage  ");
		query.append("\n FROM		( ");
		query
				.append("\n 			SELECT		SUBSTR(dl_regdate, 4, 2) AS month, ");
		query
				.append("\n 						NVL(SUM(dl_size), 0) AS total  ");
		query.append("\n 			FROM		data_log ");
		query
				.append("\n 			WHERE		dl_regdate between to_date(?, 'yyyy-mm-dd pm hh:mi:ss') AND to_date(? ||' 오후 11:59:59', 'yyyy-mm-dd pm hh:mi:ss') ");
		query.append("\n 			GROUP BY	dl_regdate ");
		query.append("\n 			) monthlog ");
		query.append("\n GROUP BY	monthlog.month ");

		ArrayList params = new ArrayList();
		// Fills pairs in placeholder order: slot 2i is the month start and slot 2i+1 is its last
		// day. Months are not zero-padded; for i=0 the strings end in "-1-01" and "-1-" plus
		// lastDays[0].
		for (int i = 0; i < 12; i++) {
			params.add(2 * i, year + "-" + (i + 1) + "-01");
			params.add(2 * i + 1, year + "-" + (i + 1) + "-" + lastDays[i]);
		}

		return total;
	}

	/**
	 * Counts DN, UP and IN rows per month across lastmonth+1 blocks.
	 */
	public static LogCount[] totalMonthCount(int year, int lastmonth) {
		LogCount[] total = null;
		LogCount month = null;
		// 마지막 일자에 대한 배열
		int[] lastDays = monthLastDay(year);

		StringBuffer query = new StringBuffer();
		// 마지막 월을 제외한 월별 건수
		for (int i = 0; i < lastmonth; i++) {
			// Each DECODE turns a row into a 1 or 0 flag for its type, so the SUMs count rows of
			// that type within the month.
			query.append("\n SELECT		month,  ");
			query.append("\n 			SUM(dncnt) AS dncnt,  ");
			query.append("\n 			SUM(upcnt) AS upcnt,  ");
			query.append("\n 			SUM(incnt) AS incnt  ");
			query.append("\n FROM		( ");
			query
					.append("\n 			SELECT		SUBSTR(dl_regdate, 4, 2) AS month, ");
			query
					.append("\n 						DECODE(dl_type, 'DN', 1, 0) AS dncnt, ");
			query
					.append("\n 						DECODE(dl_type, 'UP', 1, 0) AS upcnt, ");
			query
					.append("\n 						DECODE(dl_type, 'IN', 1, 0) AS incnt ");
			query.append("\n 			FROM		data_log ");
			query
					.append("\n 			WHERE		dl_regdate between to_date(?, 'yyyy-mm-dd pm hh:mi:ss') AND to_date(? ||' 오후 11:59:59', 'yyyy-mm-dd pm hh:mi:ss') ");
			query
					.append("\n 			AND			dl_type in ('DN', 'UP', 'IN') ");
			query.append("\n 			) monthlog ");
			query.append("\n GROUP BY	month ");
			query.append("\n UNION ALL ");
		}
		// 마지막 월에 대한 건수
		query.append("\n SELECT		month,  ");
		query.append("\n 			SUM(dncnt) AS dncnt,  ");
		query.append("\n 			SUM(upcnt) AS upcnt,  ");
		query.append("\n 			SUM(incnt) AS incnt  ");
		query.append("\n FROM		( ");
		query
				.append("\n 			SELECT		SUBSTR(dl_regdate, 4, 2) AS month, ");
		query
				.append("\n 						DECODE(dl_type, 'DN', 1, 0) AS dncnt, ");
		query
				.append("\n 						DECODE(dl_type, 'UP', 1, 0) AS upcnt, ");
		query
				.append("\n 						DECODE(dl_type, 'IN', 1, 0) AS incnt ");
		query.append("\n 			FROM		data_log ");
		query
				.append("\n 			WHERE		dl_regdate between to_date(?, 'yyyy-mm-dd pm hh:mi:ss') AND to_date(? ||' 오후 11:59:59', 'yyyy-mm-dd pm hh:mi:ss') ");
		query
				.append("\n 			AND			dl_type in ('DN', 'UP', 'IN') ");
		query.append("\n 			) monthlog ");
		query.append("\n GROUP BY	month ");

		ArrayList params = new ArrayList();
		// Provides 2*(lastmonth+1) values, one start/end pair per block. lastDays has twelve
		// entries, so a lastmonth above 11 throws at lastDays[12].
		for (int i = 0; i < lastmonth + 1; i++) {
			params.add(2 * i, year + "-" + (i + 1) + "-01");
			params.add(2 * i + 1, year + "-" + (i + 1) + "-" + lastDays[i]);
		}

		return total;
	}

	/**
	 * Groups DN, UP and IN counts by the 'iw' week of dl_regdate across all of data_log. The text
	 * has no placeholders.
	 */
	public static LogCount[] totalWeekCount() {
		LogCount[] total = null;
		// 이번 주를 구함
		thisWeek();

		StringBuffer query = new StringBuffer();
		query.append("\n SELECT		jucha, ");
		query.append("\n 			SUM(dncnt) AS dncnt, ");
		query.append("\n 			SUM(upcnt) AS upcnt, ");
		query.append("\n 			SUM(incnt) AS incnt ");
		query.append("\n FROM		( ");
		// 'iw' is Oracle's ISO week number, so rows from different years that share a week number
		// land in the same group.
		query
				.append("\n 			SELECT		TO_CHAR(dl_regdate, 'iw') AS jucha, ");
		query
				.append("\n 						DECODE(dl_type, 'DN', 1, 0) AS dncnt, ");
		query
				.append("\n 						DECODE(dl_type, 'UP', 1, 0) AS upcnt, ");
		query
				.append("\n 						DECODE(dl_type, 'IN', 1, 0) AS incnt ");
		query.append("\n 			FROM		data_log ");
		query
				.append("\n 			WHERE		dl_type in ('DN', 'UP', 'IN') ");
		query.append("\n 			) weeklog ");
		query.append("\n GROUP BY 	jucha ");

		return total;
	}

	/**
	 * Counts DN, UP and IN rows per value of SUBSTR(dl_regdate, 0, 9), from a bound start date up
	 * to SYSDATE.
	 */
	public static LogCount[] totalDayCount() {
		LogCount[] total = null;
		LogCount day = null;

		StringBuffer query = new StringBuffer();
		query.append("\n SELECT		day, ");
		query.append("\n 			SUM(dncnt) AS dncnt, ");
		query.append("\n 			SUM(upcnt) AS upcnt, ");
		query.append("\n 			SUM(incnt) AS incnt ");
		query.append("\n FROM		( ");
		query.append("\n 			SELECT      SUBSTR(dl_regdate, 0, 9) as day,  ");
		query.append("\n 						decode(dl_type, 'DN', 1, 0) as dncnt, ");
		query.append("\n 						decode(dl_type, 'UP', 1, 0) as upcnt, ");
		query.append("\n 						decode(dl_type, 'IN', 1, 0) as incnt ");
		query.append("\n 			FROM		data_log ");
		query
				.append("\n 			WHERE		dl_regdate BETWEEN TO_DATE(?, 'yyyy-mm-dd') AND SYSDATE ");
		query.append("\n 			AND			dl_type IN ('DN', 'UP', 'IN') ");
		query.append("\n 			) ");
		query.append("\n GROUP BY 	day ");

		// The year comes from the default-zone Calendar on this machine, not from the database
		// clock that supplies SYSDATE.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		String firstDay = null;
		// 올해 1월 1일
		firstDay = year + "-01-01";

		ArrayList params = new ArrayList();
		// Binds the query's only placeholder to January 1 of the current year.
		params.add(0, firstDay);

		return total;
	}
}
