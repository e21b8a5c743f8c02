package com.jalnovia.openplatform.abilityctl.command;

import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.common.util.RespCodeUtil;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.Filter;

/**
 * Stand-in for the ability platform's exception filter: after a failure, the response of the
 * context becomes the error (an AopException's code and message; any other exception code 20203
 * with its message, as AbilityControl.postprocess maps it).
 */
public class AopCatchExceptionFilter implements Filter {

	@Override
	public boolean execute(Context context) throws Exception {
		return false;
	}

	@Override
	public boolean postprocess(Context context, Exception exception) {
		if (exception == null) {
			return false;
		}
		AopException aope = exception instanceof AopException ? (AopException) exception
				: new AopException(20203L, "数据格式出错:" + exception.getMessage());
		((AopContext) context).setResponseContent(RespCodeUtil.genRespContentMap(aope.getCode(), aope.getMessage(), null));
		return true;
	}
}
