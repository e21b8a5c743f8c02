package com.jalnovia.openplatform.common.exception;

/**
 * Stand-in for the ability platform's failure: a numeric response code (for example 20221 a
 * wrong signature, 20332 a message over the maximum length) with its description.
 */
public class AopException extends Exception {

	private final long code;

	public AopException(long code, String message) {
		super(message);
		this.code = code;
	}

	public AopException(long code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public long getCode() {
		return code;
	}

	@Override
	public String toString() {
		return getClass().getName() + ": [" + code + "] " + getMessage();
	}
}
