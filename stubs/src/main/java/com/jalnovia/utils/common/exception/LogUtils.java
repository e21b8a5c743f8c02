package com.jalnovia.utils.common.exception;

import org.apache.commons.logging.LogFactory;

/**
 * Stand-in for the business utilities' logging: the message goes to the class's commons-logging
 * log at the level.
 */
public class LogUtils {

	public static void log(LogLevel level, Class source, String message) {
		if (level == LogLevel.DEBUG) {
			LogFactory.getLog(source).debug(message);
		}
	}
}
