package com.jalnovia.utils.common;

import java.sql.Timestamp;

/**
 * Stand-in for the business utilities' dates.
 */
public class DateUtil {

	/**
	 * The system clock's time now.
	 */
	public static Timestamp getDefaultSysDateBySystem() {
		return new Timestamp(System.currentTimeMillis());
	}
}
