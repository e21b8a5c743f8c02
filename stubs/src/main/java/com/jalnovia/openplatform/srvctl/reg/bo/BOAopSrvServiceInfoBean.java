package com.jalnovia.openplatform.srvctl.reg.bo;

import com.jalnovia.openplatform.srvctl.reg.ivalues.IBOAopSrvServiceInfoValue;

import java.util.Map;

/**
 * Stand-in for the ability platform's service info bean: one row of AOP_SRV_SERVICE_INFO.
 */
public class BOAopSrvServiceInfoBean implements IBOAopSrvServiceInfoValue {

	private final Map<String, Object> row;

	public BOAopSrvServiceInfoBean(Map<String, Object> row) {
		this.row = row;
	}

	@Override
	public long getServiceId() {
		return ((Number) row.get("SERVICE_ID")).longValue();
	}

	@Override
	public String getServiceType() {
		return (String) row.get("SERVICE_TYPE");
	}

	@Override
	public String getAccessType() {
		return (String) row.get("ACCESS_TYPE");
	}

	@Override
	public String getCenterCode() {
		return (String) row.get("CENTER_CODE");
	}

	@Override
	public long getTimeout() {
		Object timeout = row.get("TIMEOUT");
		return timeout == null ? -1L : ((Number) timeout).longValue();
	}
}
