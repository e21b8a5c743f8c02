package com.ai.secframe.common.service.interfaces;

import com.ai.secframe.common.ivalues.IBOSecLoginLogValue;

/**
 * Stand-in for the security frame's login log service.
 */
public interface ISecLoginLogSV {

	void saveSecLoginLog(IBOSecLoginLogValue value) throws Exception;
}
