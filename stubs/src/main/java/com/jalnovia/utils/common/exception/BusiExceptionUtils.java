package com.jalnovia.utils.common.exception;

/**
 * Stand-in for the business utilities' exceptions: refuses a business call with the message.
 */
public class BusiExceptionUtils {

	public static void throwOrderCommonException(String message) throws Exception {
		throw new Exception(message);
	}
}
