package com.ai.aif.csf.api.client.service.protocol.invoker;

import java.util.Map;

/**
 * Stand-in for the RPC framework's protocol invoker: carries one request to the server by its
 * protocol and returns the response map.
 */
public interface IProtocolClientInvoker {

	Map startRequest(RequestControlBean controlInfo, Map sysParams, Map busiParams) throws Exception;
}
