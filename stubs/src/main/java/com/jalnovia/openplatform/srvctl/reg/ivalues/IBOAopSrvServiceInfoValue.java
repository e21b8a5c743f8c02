package com.jalnovia.openplatform.srvctl.reg.ivalues;

/**
 * Stand-in for the ability platform's registered backend service (a row of AOP_SRV_SERVICE_INFO):
 * its id, its type ("1": routed by ServiceRouteHelper), how it is reached (access type), the center
 * that serves it when it is not routed, and its timeout in milliseconds (-1: the default).
 */
public interface IBOAopSrvServiceInfoValue {

	long getServiceId();

	String getServiceType();

	String getAccessType();

	String getCenterCode();

	long getTimeout();
}
