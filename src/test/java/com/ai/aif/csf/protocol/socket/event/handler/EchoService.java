package com.ai.aif.csf.protocol.socket.event.handler;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Service of the RPC tests (src/test/resources/csf-services.properties): its parameters back, with
 * the trace it ran under; fails with the text given as "fail".
 */
public class EchoService {

	public Map CSF_TEST_ECHO(Map params) {
		if (params.containsKey("fail")) {
			throw new IllegalArgumentException((String) params.get("fail"));
		}
		Trace trace = Log4xManager.client().getCurrentTrace();
		Map result = new HashMap(params);
		result.put("traceId", trace.getTraceId());
		result.put("parentId", trace.getParentId());
		result.put("service", trace.get("serviceName"));
		return result;
	}
}
