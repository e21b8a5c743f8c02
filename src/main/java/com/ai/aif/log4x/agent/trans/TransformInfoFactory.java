package com.ai.aif.log4x.agent.trans;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the latest TransformInfo of each transformed class, by class name.
 */
public class TransformInfoFactory {

	private static final Map<String, TransformInfo> INFOS = new ConcurrentHashMap<String, TransformInfo>();

	public static void addTransformInfo(TransformInfo info) {
		INFOS.put(info.getClassName(), info);
	}
}
