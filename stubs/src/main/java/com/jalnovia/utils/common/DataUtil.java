package com.jalnovia.utils.common;

import com.ai.appframe2.common.DataStructInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the business utilities' data conversion: business objects as plain maps.
 */
public class DataUtil {

	/**
	 * A copy of the object's properties; null for null.
	 */
	public static Map parseToMap(DataStructInterface data) {
		return data == null ? null : new HashMap<>(data.getProperties());
	}

	public static List parseToList(DataStructInterface[] data) {
		List<Map> list = new ArrayList<>();
		for (DataStructInterface item : data) {
			list.add(parseToMap(item));
		}
		return list;
	}
}
