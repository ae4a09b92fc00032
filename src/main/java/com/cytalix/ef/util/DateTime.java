package com.cytalix.ef.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date strings for file dates, report names and keep-term calculations.
 */
public class DateTime {

	/**
	 * 날짜 문자열을 주어진 형식으로 검사하여 Date 로 돌려준다.
	 * @throws ParseException 형식에 맞지 않는 날짜
	 */
	public static Date check(String date, String format) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		formatter.setLenient(false);
		return formatter.parse(date);
	}

	/**
	 * date 에서 days 일을 뺀 날짜를 같은 형식으로 돌려준다.
	 */
	public static String diffDays(String date, int days, String format) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Calendar cal = Calendar.getInstance();
		cal.setTime(check(date, format));
		cal.add(Calendar.DATE, -days);
		return formatter.format(cal.getTime());
	}

	/**
	 * 오늘 날짜 (yyyyMMdd)
	 */
	public static String getShortDateString() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * yyyy-MM-dd
	 */
	public static String getDateString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * HH:mm:ss
	 */
	public static String getTimeString(long time) {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(time));
	}
}
