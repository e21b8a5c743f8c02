package com.jalnovia.openplatform.common.util;

import com.jalnovia.openplatform.common.ivalues.IBOAopParaDetailValue;

/**
 * Stand-in for the ability platform's request helpers: the message length limit, in bytes, set
 * by the platform parameter AOP_MESSAGE / MAX_LENGTH (no limit when it is not set).
 */
public class AopUtil {

	public static boolean isExceedMaxLength(long length) throws Exception {
		IBOAopParaDetailValue max = ParaDetailUtil.getParaDetail("AOP_MESSAGE", "MAX_LENGTH");
		return max != null && StringUtil.isNotBlank(max.getPara1()) && length > Long.parseLong(max.getPara1().trim());
	}
}
