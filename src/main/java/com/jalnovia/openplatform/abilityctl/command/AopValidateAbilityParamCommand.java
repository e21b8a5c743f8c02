/*
 * Validates an incoming request's parameters as one Commons Chain command inside a Log4x local
 * trace. doExecute checks the business parameters in the IN direction, then the globally
 * configured external systems, and returns false so the chain goes on. Neither call's result is
 * read, so this command halts the chain only when one of them throws. execute then closes the
 * trace as failed and rethrows.
 */
package com.jalnovia.openplatform.abilityctl.command;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.ClassUtils;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.abilityctl.AopValidateAbilityParam;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AopValidateAbilityParamCommand implements Command {

	/** 日志记录类 */
	private static final Log log = LogFactory
			.getLog(AopValidateAbilityParamCommand.class);

	private boolean doExecute(Context context) throws Exception {

		AopContext ctx = (AopContext) context;
		// If validateBusi throws, validSystem is never reached and the system check is skipped.
		AopValidateAbilityParam.validateBusi(ctx, "IN");

		/* 校验全局配置的外围系统 */
		AopValidateAbilityParam.validSystem(ctx);

		return false;
	}

	@Override
	public boolean execute(Context context) throws Exception {
		// 调用链跟踪
		Trace trace = Log4xManager.client().getTrace();
		trace.setCallType("LOCAL");
		trace.setServerType("ESB");
		trace.setServiceName(new StringBuffer()
				.append(ClassUtils.getAbbreviatedName("com.jalnovia.openplatform.abilityctl.command.AopValidateAbilityParamCommand",
						20)).append(".execute").toString());
		Log4xManager.client().startTrace(trace);
		boolean result;
		try {
			result = doExecute(context);
		} catch (Exception e) {
			Log4xManager.client().finishTrace(false);
			throw e;
		}
		Logger.debug(new StringBuffer().append("Log4x-Trace: SampleFlag:").append(trace.getSampleFlag())
				.append(", Content:").append(trace.toString()).toString());
		Log4xManager.client().finishTrace(true);
		return result;
	}

}
