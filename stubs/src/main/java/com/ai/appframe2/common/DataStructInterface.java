package com.ai.appframe2.common;

import java.util.Map;

/**
 * Stand-in for the application frame's data structure: a business object as its property values by
 * upper-case column name.
 */
public interface DataStructInterface {

	Map<String, Object> getProperties();
}
