package com.ai.aif.csf.common.exception;

/**
 * Stand-in for the RPC framework's checked exception: an error code and its text.
 */
public class CsfException extends Exception {

	private final String errorCode;

	public CsfException(CsfError error, Object[] args) {
		this(error, args, null);
	}

	public CsfException(CsfError error, Object[] args, Throwable cause) {
		super(error.format(args), cause);
		this.errorCode = error.name();
	}

	/**
	 * An error reported by the other side, under its code and text.
	 */
	public CsfException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
