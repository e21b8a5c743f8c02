/*
 * Verifies the request's digital signature as one link of a Commons Chain, wrapped in a Log4x
 * local trace. execute starts a trace named after the abbreviated class name, runs doExecute, and
 * closes the trace as failed before rethrowing any exception, or as successful after a debug dump
 * of it. A passing signature returns false so the chain continues. A failing one throws
 * AopException with code 20221 instead of returning true, so the chain stops through the
 * exception.
 */
package com.jalnovia.openplatform.abilityctl.command;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.ClassUtils;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.secure.CheckSignUtil;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AopCheckSignCommand implements Command {
	/** 日志记录类 */
	private static final Log log = LogFactory.getLog(AopCheckSignCommand.class);

	private boolean doExecute(Context context) throws Exception {
		AopContext ctx = (AopContext) context;

		boolean checkSign = CheckSignUtil.checkSign(ctx);
		if (checkSign) {
			if (log.isDebugEnabled()) {
				log.debug("数字签名验证通过");
			}
			return false;
		} else {
			if (log.isDebugEnabled()) {
				log.debug("数字签名验证不通过");
			}
			throw new AopException(20221L,
					"数字签名验证不通过");
		}
	}

	@Override
	public boolean execute(Context context) throws Exception {
		// 调用链跟踪
		Trace trace = Log4xManager.client().getTrace();
		trace.setCallType("LOCAL");
		trace.setServerType("ESB");
		trace.setServiceName(new StringBuffer()
				.append(ClassUtils.getAbbreviatedName("com.jalnovia.openplatform.abilityctl.command.AopCheckSignCommand",
						20)).append(".execute").toString());
		Log4xManager.client().startTrace(trace);
		boolean result;
		try {
			result = doExecute(context);
		} catch (Exception e) {
			// The trace is closed as failed before rethrowing, so a trace started above is not
			// left open when doExecute throws.
			Log4xManager.client().finishTrace(false);
			throw e;
		}
		Logger.debug(new StringBuffer().append("Log4x-Trace: SampleFlag:").append(trace.getSampleFlag())
				.append(", Content:").append(trace.toString()).toString());
		Log4xManager.client().finishTrace(true);
		return result;
	}
}
