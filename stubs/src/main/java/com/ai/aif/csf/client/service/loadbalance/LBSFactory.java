package com.ai.aif.csf.client.service.loadbalance;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the RPC framework's load balance strategies: "random" picks any host, every other
 * policy takes the hosts in turn (round robin).
 */
public class LBSFactory {

	private static final LBSFactory INSTANCE = new LBSFactory();

	private final AtomicInteger turn = new AtomicInteger();

	private final ILoadBalanceStrategy random = hosts -> hosts.get(ThreadLocalRandom.current().nextInt(hosts.size()));

	private final ILoadBalanceStrategy roundRobin = hosts -> hosts.get(Math.floorMod(turn.getAndIncrement(), hosts.size()));

	public static LBSFactory getInstance() {
		return INSTANCE;
	}

	public ILoadBalanceStrategy getLBS(String policy) {
		return "random".equalsIgnoreCase(policy) ? random : roundRobin;
	}
}
