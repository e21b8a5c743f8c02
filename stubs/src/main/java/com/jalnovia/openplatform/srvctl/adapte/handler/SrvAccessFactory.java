package com.jalnovia.openplatform.srvctl.adapte.handler;

import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.srvctl.adapte.handler.impl.CsfSrvAccessHandler;
import com.jalnovia.openplatform.srvctl.adapte.handler.interfaces.ISrvAccessHandler;
import com.jalnovia.openplatform.srvctl.reg.ServiceInfoBusHelper;
import com.jalnovia.openplatform.srvctl.reg.ivalues.IBOAopSrvServiceInfoValue;
import com.jalnovia.openplatform.srvctl.route.bean.AopRouteBean;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the ability platform's access handler factory: the handler for the access type of a
 * registered service ("CSF": the RPC framework).
 */
public class SrvAccessFactory {

	private static final Map<String, ISrvAccessHandler> HANDLERS = Collections.<String, ISrvAccessHandler>singletonMap("CSF",
			new CsfSrvAccessHandler());

	public static ISrvAccessHandler getSrvService(String serviceCode, AopRouteBean routeBean) throws AopException {
		IBOAopSrvServiceInfoValue service;
		try {
			service = ServiceInfoBusHelper.getServiceInfoContextByServiceCode(serviceCode);
		} catch (Exception e) {
			throw new AopException(30502, "获取服务信息失败!", e);
		}
		ISrvAccessHandler handler = service == null ? null : HANDLERS.get(service.getAccessType());
		if (handler == null) {
			throw new AopException(30503, "服务[" + serviceCode + "]没有可用的接入方式");
		}
		return handler;
	}
}
