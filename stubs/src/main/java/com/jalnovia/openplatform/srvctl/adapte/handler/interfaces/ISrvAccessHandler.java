package com.jalnovia.openplatform.srvctl.adapte.handler.interfaces;

import com.ai.appframe2.privilege.UserInfoInterface;
import com.jalnovia.openplatform.srvctl.route.bean.AopRouteBean;

import java.util.Map;

/**
 * Stand-in for the ability platform's access handler: how a backend service of one access type is
 * called.
 */
public interface ISrvAccessHandler {

	/**
	 * The user that the call carries, given the current one.
	 */
	UserInfoInterface checkUserInfoBeforeInvoke(String serviceCode, AopRouteBean routeBean, Map sysParams, Map busiParams,
			UserInfoInterface user) throws Exception;

	Map accessSrv(String serviceCode, AopRouteBean routeBean, Map sysParams, Map busiParams) throws Exception;
}
