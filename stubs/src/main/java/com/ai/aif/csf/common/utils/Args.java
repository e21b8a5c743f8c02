package com.ai.aif.csf.common.utils;

/**
 * Stand-in for the RPC framework's argument checks.
 */
public class Args {

	public static void notNull(Object value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " may not be null");
		}
	}
}
