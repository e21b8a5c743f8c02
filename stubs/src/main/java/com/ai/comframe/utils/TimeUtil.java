package com.ai.comframe.utils;

import java.sql.Timestamp;

/**
 * Stand-in for the workflow frame's time helper.
 */
public class TimeUtil {

	/** The current time. */
	public static Timestamp getSysTime() {
		return new Timestamp(System.currentTimeMillis());
	}
}
