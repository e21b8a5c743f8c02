package com.dacell.rpc.route;

import com.ai.appframe2.complex.datasource.Database;

import java.util.Map;

/**
 * Stand-in for the deployment's service exception log: of the invoked-log records that
 * AopInvokedLogFilter builds, the failed ones (RESULT "F") become rows of AOP_SRV_ERROR_LOG.
 */
public class RequestDeployRoute {

	public static void call(Map map) throws Exception {
		if ("F".equals(map.get("result"))) {
			Database.update("INSERT INTO AOP_SRV_ERROR_LOG (BUSI_SERIAL, TRANSC_SERIAL, APP_ID, METHOD, RET_CODE, ERROR_INFO) VALUES (?, ?, ?, ?, ?, ?)",
					map.get("busiSerial"), map.get("transcSerial"), map.get("appId"), map.get("method"), map.get("RetCode"), map.get("ERROR_INFO"));
		}
	}
}
