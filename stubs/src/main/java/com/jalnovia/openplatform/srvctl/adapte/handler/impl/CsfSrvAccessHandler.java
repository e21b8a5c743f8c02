package com.jalnovia.openplatform.srvctl.adapte.handler.impl;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.protocol.socket.client.SocketClientInvoker;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.jalnovia.openplatform.srvctl.adapte.handler.interfaces.ISrvAccessHandler;
import com.jalnovia.openplatform.srvctl.reg.ivalues.IBOAopSrvServiceInfoValue;
import com.jalnovia.openplatform.srvctl.route.bean.AopRouteBean;

import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.util.Map;

/**
 * Stand-in for the ability platform's access handler of RPC (CSF) services: calls the service through
 * the RPC client (ClientProtocolWrapper with the socket invoker) at the center of its route, else of
 * its registration, with its timeout. The socket invoker answers in the calling thread, so an answer
 * later than the timeout fails afterwards, with the SocketTimeoutException that the socket's read
 * would have thrown.
 */
public class CsfSrvAccessHandler implements ISrvAccessHandler {

	/** The RPC client lives in the platform's own module, built on top of these stand-ins. */
	private static final String WRAPPER = "com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper";

	private final IBOAopSrvServiceInfoValue service;

	public CsfSrvAccessHandler(IBOAopSrvServiceInfoValue service) {
		this.service = service;
	}

	/**
	 * The RPC client carries the thread's user as it is.
	 */
	@Override
	public UserInfoInterface checkUserInfoBeforeInvoke(String serviceCode, AopRouteBean routeBean, Map sysParams, Map busiParams,
			UserInfoInterface user) {
		return user;
	}

	@Override
	public Map accessSrv(String serviceCode, AopRouteBean routeBean, Map sysParams, Map busiParams) throws Exception {
		ClientServiceInfoBean bean = new ClientServiceInfoBean();
		bean.setServiceCode(serviceCode);
		bean.setCenterCode(routeBean == null ? service.getCenterCode() : routeBean.getCenterCode());
		bean.setFrontendTimeout(service.getTimeout());
		Class<?> wrapperClass = Class.forName(WRAPPER);
		Object wrapper = wrapperClass.getConstructor(ClientServiceInfoBean.class, boolean.class, IProtocolClientInvoker.class)
				.newInstance(bean, false, new SocketClientInvoker());
		long start = System.currentTimeMillis();
		Object result;
		try {
			wrapperClass.getMethod("init").invoke(wrapper);
			result = wrapperClass.getMethod("service", Map.class, boolean.class, long.class).invoke(wrapper, busiParams, false, -1L);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
		long elapsed = System.currentTimeMillis() - start;
		if (elapsed > bean.getFrontendTimeout()) {
			throw new SocketTimeoutException("服务[" + serviceCode + "]" + elapsed + "ms未返回，超过" + bean.getFrontendTimeout() + "ms");
		}
		return (Map) result;
	}
}
