package com.jalnovia.openplatform.srvctl.adapte.handler;

import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.srvctl.adapte.handler.impl.CsfSrvAccessHandler;
import com.jalnovia.openplatform.srvctl.adapte.handler.interfaces.ISrvAccessHandler;
import com.jalnovia.openplatform.srvctl.reg.ServiceInfoBusHelper;
import com.jalnovia.openplatform.srvctl.reg.ivalues.IBOAopSrvServiceInfoValue;
import com.jalnovia.openplatform.srvctl.route.bean.AopRouteBean;

/**
 * Stand-in for the ability platform's access handler factory: the handler for the access type of a
 * registered service ("CSF": the RPC framework).
 */
public class SrvAccessFactory {

	public static ISrvAccessHandler getSrvService(String serviceCode, AopRouteBean routeBean) throws AopException {
		IBOAopSrvServiceInfoValue service;
		try {
			service = ServiceInfoBusHelper.getServiceInfoContextByServiceCode(serviceCode);
		} catch (Exception e) {
			throw new AopException(30502, "获取服务信息失败!", e);
		}
		if (service == null || !"CSF".equals(service.getAccessType())) {
			throw new AopException(30503, "服务[" + serviceCode + "]没有可用的接入方式");
		}
		return new CsfSrvAccessHandler(service);
	}
}
