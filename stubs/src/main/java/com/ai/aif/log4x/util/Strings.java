package com.ai.aif.log4x.util;

/**
 * Stand-in for the log4x string helpers.
 */
public class Strings {

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}
}
