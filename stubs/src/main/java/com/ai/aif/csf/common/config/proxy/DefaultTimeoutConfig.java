package com.ai.aif.csf.common.config.proxy;

/**
 * Stand-in for the RPC framework's default timeouts: the client's, in milliseconds, from the system
 * property csf.client.timeout (default 30000).
 */
public class DefaultTimeoutConfig {

	public static long frontendDefaultTimeout() {
		return Long.getLong("csf.client.timeout", 30000L);
	}
}
