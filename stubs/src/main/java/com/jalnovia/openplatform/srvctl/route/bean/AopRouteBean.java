package com.jalnovia.openplatform.srvctl.route.bean;

/**
 * Stand-in for the ability platform's route of a service call: the service center that serves it.
 */
public class AopRouteBean {

	private final String centerCode;

	public AopRouteBean(String centerCode) {
		this.centerCode = centerCode;
	}

	public String getCenterCode() {
		return centerCode;
	}
}
