package com.jalnovia.utils.common;

import java.util.Map;

/**
 * Stand-in for the business utilities' typed reads of a parameter map.
 */
public class MapUtil {

	/**
	 * The value as text; null when absent.
	 */
	public static String getString(Map map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * The value as a number (text is parsed); 0 when absent or blank.
	 */
	public static long getLong(Map map, String key) {
		String value = getString(map, key);
		return value == null || value.trim().isEmpty() ? 0 : Long.parseLong(value.trim());
	}
}
