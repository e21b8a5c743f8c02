package com.ai.aif.csf.api.client.degrade.callback;

import java.util.Map;

/**
 * Stand-in for the RPC framework's degrade callback: answers the call of a degraded service in the
 * client instead of the server.
 */
public interface IDegradeCallback {

	Object callback(String serviceCode, Map busiParams, boolean forceNewThread, long timeout) throws Exception;
}
