package com.jalnovia.openplatform.srvctl.reg.ivalues;

/**
 * Stand-in for the ability platform's registered backend service (a row of AOP_SRV_SERVICE_INFO):
 * its id, its type ("1": routed by ServiceRouteHelper) and how it is reached (access type).
 */
public interface IBOAopSrvServiceInfoValue {

	long getServiceId();

	String getServiceType();

	String getAccessType();
}
