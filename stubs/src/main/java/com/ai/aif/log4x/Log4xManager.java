package com.ai.aif.log4x;

/**
 * Stand-in for the log4x trace client's entry point: hands out the one client of this JVM.
 */
public class Log4xManager {

	public static Log4xClient client() {
		return Log4xClient.getInstance();
	}
}
