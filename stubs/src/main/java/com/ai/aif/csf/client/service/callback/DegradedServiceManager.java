package com.ai.aif.csf.client.service.callback;

import com.ai.aif.csf.api.client.degrade.callback.IDegradeCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the RPC framework's degraded service manager: the degrade callback of the class
 * named, one instance per class.
 */
public class DegradedServiceManager {

	private static final Map<String, IDegradeCallback> CALLBACKS = new ConcurrentHashMap<>();

	public static IDegradeCallback getDegradeCallback(String className) throws Exception {
		IDegradeCallback callback = CALLBACKS.get(className);
		if (callback == null) {
			callback = (IDegradeCallback) Class.forName(className).newInstance();
			CALLBACKS.put(className, callback);
		}
		return callback;
	}
}
