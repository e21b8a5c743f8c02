package com.jalnovia.openplatform.srvctl.route;

import com.ai.appframe2.complex.datasource.Database;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.srvctl.route.bean.AopRouteBean;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ability platform's service routing: the routes of a service (AOP_SRV_ROUTE) are
 * tried by priority; the first whose ROUTE_PARAM is empty or whose business parameter of that name
 * equals ROUTE_VALUE gives the center that serves the call.
 */
public class ServiceRouteHelper {

	public static AopRouteBean getRoute(long serviceId, String serviceCode, Map sysParams, Map busiParams) throws AopException {
		List<Map<String, Object>> routes;
		try {
			routes = Database.query("SELECT ROUTE_PARAM, ROUTE_VALUE, CENTER_CODE FROM AOP_SRV_ROUTE WHERE SERVICE_ID = ? ORDER BY PRIORITY", serviceId);
		} catch (Exception e) {
			throw new AopException(30502, "获取服务[" + serviceCode + "]的路由失败", e);
		}
		for (Map<String, Object> route : routes) {
			Object param = route.get("ROUTE_PARAM");
			if (param == null || String.valueOf(route.get("ROUTE_VALUE")).equals(String.valueOf(busiParams.get(param)))) {
				return new AopRouteBean((String) route.get("CENTER_CODE"));
			}
		}
		throw new AopException(30504, "服务[" + serviceCode + "]找不到路由");
	}
}
