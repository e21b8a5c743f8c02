package com.jalnovia.openplatform.srvctl.adapte;

import com.ai.appframe2.complex.datasource.Database;
import com.jalnovia.openplatform.common.exception.AopException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ability platform's parameter mapping of a flow (table AOP_SRV_PARAM_MAPPING). A row
 * copies the value at SRC_PATH to DEST_PATH (paths of map keys joined by '/'); its MAPPING_TYPE says
 * between what: IN from the flow's parameters to the input of SERVICE_CODE, PASS from the output of
 * SERVICE_CODE to the input of TO_SERVICE_CODE (through the flow's context map), OUT from the output of
 * SERVICE_CODE, the flow's result node, to the ability's output.
 */
public class ParamMappingHelper {

	public static Map<String, Object> wfParam2ServiceParam(String wfCode, String serviceCode, Map busiParams) throws AopException {
		Map<String, Object> serviceParams = new HashMap<String, Object>();
		for (Map<String, Object> row : mappings(wfCode, "IN", serviceCode)) {
			copy(busiParams, row, serviceParams);
		}
		return serviceParams;
	}

	/**
	 * Adds to a service's input what earlier services of the flow passed it through the context map.
	 */
	public static void passParamsIn(String wfCode, String serviceCode, Map<String, Object> serviceParams, Map contextMap) {
		Map passed = contextMap == null ? null : (Map) contextMap.get(serviceCode);
		if (passed != null) {
			serviceParams.putAll(passed);
		}
	}

	/**
	 * Puts into the context map, under the code of each later service, what this service's output
	 * passes it.
	 */
	public static void passParamOut(String wfCode, String serviceCode, Map responseParams, Map contextMap) throws AopException {
		if (contextMap == null) {
			return;
		}
		for (Map<String, Object> row : mappings(wfCode, "PASS", serviceCode)) {
			Map passed = (Map) contextMap.get(row.get("TO_SERVICE_CODE"));
			if (passed == null) {
				passed = new HashMap();
				contextMap.put(row.get("TO_SERVICE_CODE"), passed);
			}
			copy(responseParams, row, passed);
		}
	}

	public static Map wfServiceParam2wfOutParam(String wfCode, Map responseParams, String retSrvCode) throws AopException {
		Map outParams = new HashMap();
		for (Map<String, Object> row : mappings(wfCode, "OUT", retSrvCode)) {
			copy(responseParams, row, outParams);
		}
		return outParams;
	}

	private static List<Map<String, Object>> mappings(String wfCode, String type, String serviceCode) throws AopException {
		try {
			return Database.query("SELECT SRC_PATH, DEST_PATH, TO_SERVICE_CODE FROM AOP_SRV_PARAM_MAPPING"
					+ " WHERE FLOW_CODE = ? AND MAPPING_TYPE = ? AND SERVICE_CODE = ? ORDER BY MAPPING_ID", wfCode, type, serviceCode);
		} catch (Exception e) {
			throw new AopException(30502, "获取流程[" + wfCode + "]服务[" + serviceCode + "]的参数映射失败", e);
		}
	}

	/**
	 * Copies the value at the row's SRC_PATH of from (if there is one) to its DEST_PATH of to.
	 */
	private static void copy(Map from, Map<String, Object> row, Map to) {
		Object value = from;
		for (String key : ((String) row.get("SRC_PATH")).split("/")) {
			if (!(value instanceof Map)) {
				return;
			}
			value = ((Map) value).get(key);
		}
		if (value == null) {
			return;
		}
		String[] keys = ((String) row.get("DEST_PATH")).split("/");
		for (int i = 0; i < keys.length - 1; i++) {
			Object next = to.get(keys[i]);
			if (!(next instanceof Map)) {
				next = new HashMap();
				to.put(keys[i], next);
			}
			to = (Map) next;
		}
		to.put(keys[keys.length - 1], value);
	}
}
