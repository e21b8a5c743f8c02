package com.ai.aif.log4x.util;

/**
 * Stand-in for the log4x class name helpers.
 */
public class ClassUtils {

	/**
	 * Cuts package names, leftmost first, to their first letter until the name fits in maxLength;
	 * the simple class name is never cut. "com.a.b.Foo" with 6 gives "c.a.b.Foo".
	 */
	public static String getAbbreviatedName(String className, int maxLength) {
		String[] parts = className.split("\\.");
		int length = className.length();
		for (int i = 0; i < parts.length - 1 && length > maxLength; i++) {
			length -= parts[i].length() - 1;
			parts[i] = parts[i].substring(0, 1);
		}
		return String.join(".", parts);
	}
}
