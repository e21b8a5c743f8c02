package com.jalnovia.openplatform.common.util;

import com.ai.appframe2.complex.datasource.Database;

import java.util.Map;

/**
 * Stand-in for the ability platform's configuration items: values by group and item code from
 * AOP_ESB_CONFIG_ITEM.
 */
public class EsbConfigUtil {

	/**
	 * The item's value, or null if it is not configured.
	 */
	public static String getConfigItemValue(String groupCode, String itemCode) throws Exception {
		Map<String, Object> row = Database.queryOne("SELECT ITEM_VALUE FROM AOP_ESB_CONFIG_ITEM WHERE GROUP_CODE = ? AND ITEM_CODE = ?",
				groupCode, itemCode);
		return row == null ? null : (String) row.get("ITEM_VALUE");
	}
}
