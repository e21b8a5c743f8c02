package com.ai.aif.csf.common.exception;

import java.text.MessageFormat;

/**
 * Stand-in for the RPC framework's error codes: each code with the text it reports, {n} filled from
 * the arguments.
 */
public enum CsfError {

	SET_USERINFO_BY_HANDLER_ERROR("The user info of the request could not be set: {0}"),
	DEVELOP_NO_FOUND_URL("Service {0} of center {1} connects directly but has no URL"),
	NO_USABLE_SERVICE_ADDRESSES("No usable service address for service {0}"),
	SERVICE_NOT_FOUND("No service registered for code {0}"),
	SERVICE_INVOKE_ERROR("Service failed: {0}"),
	INVALID_PARAMS("Invalid parameters of service {0}: {1}"),
	CIRCUIT_BREAKER_OPEN("The circuit breaker of service {0} is open"),
	ROUTER_ERROR("The hosts of center {0} could not be read: {1}");

	private final String text;

	CsfError(String text) {
		this.text = text;
	}

	public String format(Object[] args) {
		return "[" + name() + "] " + MessageFormat.format(text, args);
	}
}
