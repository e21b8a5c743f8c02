package com.ai.aif.csf.client.service.stub;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.aif.csf.common.request.executor.adapter.ExecutorAdapter;

import java.util.Map;

/**
 * Stand-in for the RPC framework's client response handler: an exception response is thrown again as
 * a CsfException under the server's code and text, a normal one gives the service's result and the
 * user the server hands back.
 */
public class ResponseHandler {

	public static ResponseHolder handle(String serviceCode, Map response) throws CsfException {
		if (response.containsKey(ExceptionResponse.ERROR_CODE)) {
			throw new CsfException((String) response.get(ExceptionResponse.ERROR_CODE),
					(String) response.get(ExceptionResponse.ERROR_MESSAGE));
		}
		return new ResponseHolder(response.get(ExecutorAdapter.RESULT), response.get(ExecutorAdapter.USER_INFO));
	}

	public static class ResponseHolder {

		private final Object response;
		private final Object userInfo;

		ResponseHolder(Object response, Object userInfo) {
			this.response = response;
			this.userInfo = userInfo;
		}

		public Object getResponse() {
			return response;
		}

		public Object getUserInfo() {
			return userInfo;
		}
	}
}
