package com.jalnovia.openplatform.common.util;

import com.ai.appframe2.complex.datasource.Database;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;

/**
 * Stand-in for the ability platform's date helpers: the time of the platform's database (the
 * stand-in database) and formatting.
 */
public class DateUtil {

	/** The database's current time. */
	public static Date getDBSysDate() throws Exception {
		return (Date) Database.queryOne("SELECT SYSDATE AS NOW FROM DUAL").get("NOW");
	}

	/** The database's current day (its time at midnight). */
	public static Date getCurDate() throws Exception {
		return DateUtils.truncate(getDBSysDate(), Calendar.DATE);
	}

	/** The date in a SimpleDateFormat pattern such as yyyyMMddHHmmss. */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
