package com.jalnovia.openplatform.common.util;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the ability platform's string helpers.
 */
public class StringUtil {

	/** Null, empty or only whitespace. */
	public static boolean isBlank(String text) {
		return StringUtils.isBlank(text);
	}

	public static boolean isNotBlank(String text) {
		return StringUtils.isNotBlank(text);
	}

	/** Null or empty. */
	public static boolean isEmpty(String text) {
		return StringUtils.isEmpty(text);
	}

	/** Equal, or both null. */
	public static boolean equals(String a, String b) {
		return StringUtils.equals(a, b);
	}
}
