package com.ai.aif.csf.common.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RPC framework's exception response: the response map that tells the caller a
 * request failed, with the error code and text (a failure that is no CsfException reports
 * SERVICE_INVOKE_ERROR).
 */
public class ExceptionResponse {

	public static final String ERROR_CODE = "csfErrorCode";
	public static final String ERROR_MESSAGE = "csfErrorMessage";

	public static Map constructExceptionResponse(Throwable e) {
		CsfException csf = e instanceof CsfException ? (CsfException) e
				: new CsfException(CsfError.SERVICE_INVOKE_ERROR, new Object[] { e }, e);
		return constructExceptionResponse(csf, null, null);
	}

	public static Map constructExceptionResponse(CsfException e, String serviceCode, String requestId) {
		Map response = new HashMap();
		response.put(ERROR_CODE, e.getErrorCode());
		response.put(ERROR_MESSAGE, e.getMessage());
		response.put("serviceCode", serviceCode);
		response.put("requestId", requestId);
		return response;
	}
}
