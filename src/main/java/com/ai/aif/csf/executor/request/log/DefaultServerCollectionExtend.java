/*
 * Implements the server collection hooks, where the start, finish and collect steps do nothing and
 * only tansSubTrace does work. It carries a trace context from the request's system parameters
 * into the Log4x client. It first resets the trace context from the "Log4x-Context" entry, then
 * delegates to tansSubTrace$LOG4X, which saves the "log" entry as the context.
 */
package com.ai.aif.csf.executor.request.log;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.log.abs.IServerCollectionExtend;
import com.ai.aif.log4x.Log4xClient;
import com.ai.aif.log4x.Log4xManager;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultServerCollectionExtend implements IServerCollectionExtend {
	public DefaultServerCollectionExtend() {

	}
	
	private static final transient Log LOGGER = LogFactory.getLog(DefaultServerCollectionExtend.class);

	@Override
	public void collectLog() {
	}

	@Override
	public void startCollect(UniformContext req, Map sysParams) throws CsfException {

	}

	@Override
	public void finishCollect(boolean isSuccess, String returnCode, String errorMsg, Throwable e) {
	}
	
	@Override
	public void tansSubTrace(UniformContext requestContext, Map sysParams) throws CsfException {
		// The cast requires the entry, if present, to be a String; any other type throws
		// ClassCastException before the reset happens.
		String log4xContext = (String) sysParams.get("Log4x-Context");
		Log4xManager.client().resetTraceContext(log4xContext);
		try {
			tansSubTrace$LOG4X(requestContext, sysParams);
		} catch (CsfException e) {
			throw e;
		}
	}
	
	private void tansSubTrace$LOG4X(UniformContext requestContext, Map sysParams) throws CsfException {
		// Reads the "log" key, not the key used in tansSubTrace; both run in order, the reset
		// first and this save second, so this value is applied last.
		String logContext = (String) sysParams.get("log");
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("log4xContext:"+logContext);
		}
		//如果有上下文信息那么向下传递，而不是產生新的上下文
		Log4xClient.getInstance()._saveTraceContext(logContext);
	}
}
