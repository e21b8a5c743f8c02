package com.ai.aif.csf.protocol.socket.object;

import java.util.Map;

/**
 * Stand-in for the RPC framework's request data: the service code with its system and business
 * parameters.
 */
public class RequestData {

	private final String serviceCode;
	private final Map sysParams;
	private final Map busiParams;

	public RequestData(String serviceCode, Map sysParams, Map busiParams) {
		this.serviceCode = serviceCode;
		this.sysParams = sysParams;
		this.busiParams = busiParams;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public Map getSysParams() {
		return sysParams;
	}

	public Map getBusiParams() {
		return busiParams;
	}
}
