package com.ai.aif.csf.client.service.command;

/**
 * Stand-in for the RPC framework's circuit-breaker settings of a service, read from the text
 * "failures,sleepMillis": the breaker opens after that many failures in a row and lets a call try
 * again after sleepMillis. No text: no circuit breaker.
 */
public class ServiceCbConfig {

	final int failures;
	final long sleepMillis;

	private ServiceCbConfig(int failures, long sleepMillis) {
		this.failures = failures;
		this.sleepMillis = sleepMillis;
	}

	public static ServiceCbConfig fromConfig(String config) {
		if (config == null || config.trim().isEmpty()) {
			return new ServiceCbConfig(0, 0);
		}
		String[] parts = config.split(",");
		return new ServiceCbConfig(Integer.parseInt(parts[0].trim()), Long.parseLong(parts[1].trim()));
	}

	public boolean cbEnable() {
		return failures > 0;
	}
}
