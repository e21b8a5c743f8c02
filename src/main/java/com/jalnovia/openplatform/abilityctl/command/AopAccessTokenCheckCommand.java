package com.jalnovia.openplatform.abilityctl.command;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.ClassUtils;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.secure.CheckAccessToken;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AopAccessTokenCheckCommand implements Command {

	/** 日志记录类 */
	private static final transient Log log = LogFactory
			.getLog(AopAccessTokenCheckCommand.class);

	/**
	 * In Commons Chain, false lets the chain go on and true ends it. A valid token continues the
	 * chain.
	 */
	private boolean doExecute(Context context) throws Exception {
		AopContext ctx = (AopContext) context;
		
		if (CheckAccessToken.checkToken(ctx)) {
			return false;
		}
		return true;
	}

	/**
	 * Perform this unit of work. accessToken check
	 * 
	 * @param context
	 *            The {@link Context} to be processed
	 */
	@Override
	public boolean execute(Context context) throws Exception {
		// 调用链跟踪
		Trace trace = Log4xManager.client().getTrace();
		trace.setCallType("LOCAL");
		trace.setServerType("ESB");
		trace.setServiceName(new StringBuffer()
				.append(ClassUtils.getAbbreviatedName("com.jalnovia.openplatform.abilityctl.command.AopAccessTokenCheckCommand",
						20)).append(".execute").toString());
		// Each start is matched by one finishTrace: false before an exception is rethrown, true
		// only after doExecute returns.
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
