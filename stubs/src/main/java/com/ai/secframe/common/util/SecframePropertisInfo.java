package com.ai.secframe.common.util;

/**
 * Stand-in for the security frame's settings: the classes that implement its pluggable parts.
 */
public class SecframePropertisInfo {

	public static final String ORG_DISTRICT_IMPL = "com.ai.secframe.orgmodel.bussiness.impl.DistrictImpl";
}
