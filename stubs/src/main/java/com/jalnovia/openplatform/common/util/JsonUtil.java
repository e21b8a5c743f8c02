package com.jalnovia.openplatform.common.util;

import com.alibaba.fastjson.JSON;

import java.util.Map;

/**
 * Stand-in for the ability platform's JSON helpers (fastjson).
 */
public class JsonUtil {

	public static String getJsonFromMap(Map map) {
		return JSON.toJSONString(map);
	}

	public static Object fromStringToObj(String json, Class type) {
		return JSON.parseObject(json, type);
	}
}
