package com.ai.aif.csf.client.service.loadbalance;

import com.ai.aif.csf.zookeeper.client.URL;

import java.util.List;

/**
 * Stand-in for the RPC framework's load balance strategy: picks one of the usable hosts.
 */
public interface ILoadBalanceStrategy {

	URL loadBalance(List<URL> hosts);
}
