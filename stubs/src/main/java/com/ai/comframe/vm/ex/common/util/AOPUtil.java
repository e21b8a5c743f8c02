package com.ai.comframe.vm.ex.common.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Stand-in for the workflow frame's ability helpers: the printable form of a parameter map.
 */
public class AOPUtil {

	/** The map as JSON; "" for null. */
	public static String printForMap(Map map) {
		return map == null ? "" : JSON.toJSONString(map);
	}
}
