package com.ai.secframe.common.service.impl;

import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.common.ivalues.IBOSecLoginLogValue;
import com.ai.secframe.common.service.interfaces.ISecLoginLogSV;

/**
 * Stand-in for the security frame's login log service: adds rows to SEC_LOGIN_LOG.
 */
public class SecLoginLogSVImpl implements ISecLoginLogSV {

	@Override
	public void saveSecLoginLog(IBOSecLoginLogValue value) throws Exception {
		SecRowBean.write("insert into SEC_LOGIN_LOG (%s) values (%s)", value);
	}
}
