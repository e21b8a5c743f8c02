package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.Map;

/**
 * Stand-in for the RPC framework's helpers: a request needs a service code and business parameters,
 * and its parameters travel under String names.
 */
public class CsfUtils {

	public static void validateParams(String serviceCode, Map sysParams, Map busiParams) throws CsfException {
		if (serviceCode == null || serviceCode.trim().isEmpty()) {
			throw new CsfException(CsfError.INVALID_PARAMS, new Object[] { serviceCode, "no service code" });
		}
		if (busiParams == null) {
			throw new CsfException(CsfError.INVALID_PARAMS, new Object[] { serviceCode, "no business parameters" });
		}
		checkNames(serviceCode, sysParams);
		checkNames(serviceCode, busiParams);
	}

	private static void checkNames(String serviceCode, Map params) throws CsfException {
		for (Object name : params.keySet()) {
			if (!(name instanceof String)) {
				throw new CsfException(CsfError.INVALID_PARAMS, new Object[] { serviceCode, "parameter name " + name + " is no String" });
			}
		}
	}
}
