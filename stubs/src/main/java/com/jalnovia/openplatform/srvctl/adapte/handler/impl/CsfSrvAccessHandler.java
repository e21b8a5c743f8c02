package com.jalnovia.openplatform.srvctl.adapte.handler.impl;

import com.ai.appframe2.privilege.UserInfoInterface;
import com.jalnovia.openplatform.srvctl.adapte.handler.interfaces.ISrvAccessHandler;
import com.jalnovia.openplatform.srvctl.route.bean.AopRouteBean;

import java.util.Map;

/** PLACEHOLDER */
public class CsfSrvAccessHandler implements ISrvAccessHandler {
	public UserInfoInterface checkUserInfoBeforeInvoke(String serviceCode, AopRouteBean routeBean, Map sysParams, Map busiParams, UserInfoInterface user) { return user; }
	public Map accessSrv(String serviceCode, AopRouteBean routeBean, Map sysParams, Map busiParams) throws Exception { throw new UnsupportedOperationException(); }
}
