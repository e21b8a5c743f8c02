package com.jalnovia.openplatform.bpm;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.seda.common.exception.SEDAException;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.srvctl.interfaces.IInvokeEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ability platform's workflow engine client: runs a flow's service nodes (table
 * AOP_BPM_FLOW_NODE) in order through the invoke engine's invokeService, all nodes sharing one context
 * map, and returns the last node's output with the code of that node's service under
 * FLOW_RESULT_SRV_CODE.
 */
public class WorkFlowClient {

	private static final WorkFlowClient INSTANCE = new WorkFlowClient();

	public static WorkFlowClient getInstance() {
		return INSTANCE;
	}

	public Object startFlow(String sessionId, String wfCode, String templateType, Map sysMap, Map busiMap) throws Exception {
		List<Map<String, Object>> nodes = Database.query("SELECT SERVICE_CODE FROM AOP_BPM_FLOW_NODE"
				+ " WHERE FLOW_CODE = ? AND TEMPLATE_TYPE = ? ORDER BY NODE_SEQ", wfCode, templateType);
		if (nodes.isEmpty()) {
			throw new SEDAException("流程[" + wfCode + "]的[" + templateType + "]模板没有服务节点");
		}
		Map sysParams = new HashMap(sysMap);
		sysParams.put(AopContext.WORKFLOW_TAG, wfCode);
		Map contextMap = new HashMap();
		IInvokeEngine engine = IInvokeEngine.getSingleton();
		Map output = null;
		String serviceCode = null;
		for (Map<String, Object> node : nodes) {
			serviceCode = (String) node.get("SERVICE_CODE");
			output = engine.invokeService(serviceCode, sysParams, busiMap, contextMap);
		}
		Map result = output == null ? new HashMap() : new HashMap(output);
		result.put("FLOW_RESULT_SRV_CODE", serviceCode);
		return result;
	}
}
