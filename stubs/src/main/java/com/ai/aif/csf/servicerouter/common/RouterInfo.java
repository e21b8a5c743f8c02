package com.ai.aif.csf.servicerouter.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RPC framework's routing info of one call: routing keys (REGION_ID) and values.
 */
public class RouterInfo {

	private final Map<String, String> values = new HashMap<>();

	public static RouterInfo buildRouterInfo(String key, String value) {
		RouterInfo info = new RouterInfo();
		info.values.put(key, value);
		return info;
	}

	public String get(String key) {
		return values.get(key);
	}
}
