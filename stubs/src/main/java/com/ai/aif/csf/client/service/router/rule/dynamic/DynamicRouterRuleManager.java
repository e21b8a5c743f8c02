package com.ai.aif.csf.client.service.router.rule.dynamic;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;

/**
 * Stand-in for the RPC framework's dynamic router rules: this stand-in holds no dynamic rule, so the
 * hosts pass as listed.
 */
public class DynamicRouterRuleManager {

	private static final DynamicRouterRuleManager INSTANCE = new DynamicRouterRuleManager();

	public static DynamicRouterRuleManager getInstance() {
		return INSTANCE;
	}

	public List<URL> route(List<URL> hosts, ClientServiceInfoBean serviceBean) {
		return hosts;
	}
}
