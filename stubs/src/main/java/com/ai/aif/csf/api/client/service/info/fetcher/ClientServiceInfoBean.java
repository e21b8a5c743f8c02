package com.ai.aif.csf.api.client.service.info.fetcher;

import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.zookeeper.client.URL;

/**
 * Stand-in for the RPC framework's client-side service info: how a client calls one service (its
 * center, protocol, direct URL, balance policy, timeout, degrade and circuit-breaker settings).
 */
public class ClientServiceInfoBean {

	private String serviceCode;
	private String centerCode;
	private Category.ProtocolType finalProtocolType = Category.ProtocolType.SOCKET;
	private boolean directConnect;
	private URL url;
	private String balancePolicy;
	private long frontendTimeout = -1L;
	private String degradeStatus;
	private String degradeCallback;
	private String circuitBreakerConfig;
	private Object developServiceInfoBean;

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getCenterCode() {
		return centerCode;
	}

	public void setCenterCode(String centerCode) {
		this.centerCode = centerCode;
	}

	public Category.ProtocolType getFinalProtocolType() {
		return finalProtocolType;
	}

	public void setFinalProtocolType(Category.ProtocolType finalProtocolType) {
		this.finalProtocolType = finalProtocolType;
	}

	public boolean isDirectConnect() {
		return directConnect;
	}

	public void setDirectConnect(boolean directConnect) {
		this.directConnect = directConnect;
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * "random", else round robin.
	 */
	public String getBalancePolicy() {
		return balancePolicy;
	}

	public void setBalancePolicy(String balancePolicy) {
		this.balancePolicy = balancePolicy;
	}

	/**
	 * Milliseconds; -1 for the default (DefaultTimeoutConfig).
	 */
	public long getFrontendTimeout() {
		return frontendTimeout;
	}

	public void setFrontendTimeout(long frontendTimeout) {
		this.frontendTimeout = frontendTimeout;
	}

	/**
	 * "D" for a degraded service, answered by its degrade callback.
	 */
	public String getDegradeStatus() {
		return degradeStatus;
	}

	public void setDegradeStatus(String degradeStatus) {
		this.degradeStatus = degradeStatus;
	}

	/**
	 * Class name of the IDegradeCallback.
	 */
	public String getDegradeCallback() {
		return degradeCallback;
	}

	public void setDegradeCallback(String degradeCallback) {
		this.degradeCallback = degradeCallback;
	}

	/**
	 * "failures,sleepMillis" (see ServiceCbConfig); none for no circuit breaker.
	 */
	public String getCircuitBreakerConfig() {
		return circuitBreakerConfig;
	}

	public void setCircuitBreakerConfig(String circuitBreakerConfig) {
		this.circuitBreakerConfig = circuitBreakerConfig;
	}

	/**
	 * The developer's info in develop pattern; sent along as "developInfo".
	 */
	public Object getDevelopServiceInfoBean() {
		return developServiceInfoBean;
	}

	public void setDevelopServiceInfoBean(Object developServiceInfoBean) {
		this.developServiceInfoBean = developServiceInfoBean;
	}
}
