package com.jalnovia.openplatform.appctl.bo;

/**
 * Stand-in for the ability platform's app info bean: the address at which an app takes the results
 * of its asynchronous calls.
 */
public class BOAppInfoBean {

	private final String appUrl;

	public BOAppInfoBean(String appUrl) {
		this.appUrl = appUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
