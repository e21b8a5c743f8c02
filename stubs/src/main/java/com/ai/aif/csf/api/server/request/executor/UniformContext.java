package com.ai.aif.csf.api.server.request.executor;

import com.ai.aif.csf.common.category.Category;

import java.util.Map;

/**
 * Stand-in for the RPC framework's server-side request context: the service code, the system and
 * business parameters of one request and the protocol it came by. The request id is the "uuid" and
 * the develop pattern the "developInfo" that the client puts into the system parameters.
 */
public class UniformContext {

	private String serviceCode;
	private Map systemParams;
	private Map businessParams;
	private Category.ProtocolType calleeProtocol;

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public Map getSystemParams() {
		return systemParams;
	}

	public void setSystemParams(Map systemParams) {
		this.systemParams = systemParams;
	}

	public Map getBusinessParams() {
		return businessParams;
	}

	public void setBusinessParams(Map businessParams) {
		this.businessParams = businessParams;
	}

	public void setCalleeProtocol(Category.ProtocolType calleeProtocol) {
		this.calleeProtocol = calleeProtocol;
	}

	public String getRequestId() {
		return systemParams == null ? null : (String) systemParams.get("uuid");
	}

	/**
	 * True for a request from a client in develop pattern (connected straight to a developer's host).
	 */
	public boolean isDevelopPattern() {
		return systemParams != null && systemParams.get("developInfo") != null;
	}
}
