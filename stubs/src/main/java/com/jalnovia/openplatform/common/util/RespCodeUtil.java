package com.jalnovia.openplatform.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ability platform's response builder: the response map of a code (five digits,
 * "00000" for success), its description and the result.
 */
public class RespCodeUtil {

	public static Map genRespContentMap(long code, String desc, Object result) {
		Map response = new LinkedHashMap();
		response.put("respCode", String.format("%05d", code));
		response.put("respDesc", desc);
		response.put("result", result);
		return response;
	}
}
