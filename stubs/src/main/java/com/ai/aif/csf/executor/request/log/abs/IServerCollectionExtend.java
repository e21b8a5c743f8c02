package com.ai.aif.csf.executor.request.log.abs;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.Map;

/**
 * Stand-in for the RPC framework's server-side collection extension: what a server collects around a
 * request, and the hand-on of the caller's trace context to the service.
 */
public interface IServerCollectionExtend {

	void collectLog();

	void startCollect(UniformContext req, Map sysParams) throws CsfException;

	void finishCollect(boolean isSuccess, String returnCode, String errorMsg, Throwable e);

	void tansSubTrace(UniformContext requestContext, Map sysParams) throws CsfException;
}
