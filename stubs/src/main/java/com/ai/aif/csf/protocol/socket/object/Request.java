package com.ai.aif.csf.protocol.socket.object;

import java.util.HashMap;

/**
 * Stand-in for the RPC framework's socket request: its data, or the cause why it could not be
 * decoded (such a request carries empty data).
 */
public class Request implements CsfMessage {

	private final RequestData requestData;
	private final Throwable cause;

	public Request(RequestData requestData) {
		this.requestData = requestData;
		this.cause = null;
	}

	public Request(Throwable cause) {
		this.requestData = new RequestData(null, new HashMap(), new HashMap());
		this.cause = cause;
	}

	@Override
	public boolean isRequest() {
		return true;
	}

	public RequestData getRequestData() {
		return requestData;
	}

	public boolean errorOccured() {
		return cause != null;
	}

	public Throwable cause() {
		return cause;
	}
}
