package com.ai.aif.log4x.logging.tinylog;

/**
 * Stand-in for the trace client's own logger: writes to standard output, debug only when the
 * system property log4x.debug is true.
 */
public class Logger {

	public static void debug(String message) {
		if (Boolean.getBoolean("log4x.debug")) {
			System.out.println("[log4x] DEBUG: " + message);
		}
	}

	public static void info(String message) {
		System.out.println("[log4x] INFO: " + message);
	}

	public static void warn(String message) {
		System.out.println("[log4x] WARNING: " + message);
	}
}
