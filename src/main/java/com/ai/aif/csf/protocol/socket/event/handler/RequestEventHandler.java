/*
 * Intercepts inbound socket messages: requests are traced and dispatched to the executor, and
 * everything else goes to the wrapped handler. handleRequest reads the caller's Log4x context from
 * the request's system parameters, starts a SocketProcess trace for the service and writes the new
 * context string back into those parameters. handleRequest$LOG4X then builds a UniformContext from
 * the request data and submits it asynchronously. Errors are answered through a ResponseSender
 * bound to the same channel and request.
 */
package com.ai.aif.csf.protocol.socket.event.handler;

import com.ai.aif.csf.api.server.request.executor.IResponseSender;
import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.aif.csf.common.request.executor.adapter.ExecutorAdapter;
import com.ai.aif.csf.protocol.socket.exception.ProtocolException;
import com.ai.aif.csf.protocol.socket.object.CsfMessage;
import com.ai.aif.csf.protocol.socket.object.Request;
import com.ai.aif.csf.protocol.socket.object.RequestData;
import com.ai.aif.csf.protocol.socket.server.response.ResponseSender;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;

import io.netty.channel.Channel;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestEventHandler extends AbstractEventHandler {

	private static transient Log LOGGER = LogFactory.getLog(RequestEventHandler.class);

	public RequestEventHandler(EventHandler handler) {
		super(handler);
	}

	public void received(Channel channel, Object message) throws ProtocolException {
		boolean isRequest = isRequest(message);

		if (isRequest) {
			handleRequest(channel, (Request) message);
		} else {
			evtHandler.received(channel, message);
		}
	}

	/**
	 * Only CsfMessage instances can be requests; any other object, including null, yields false
	 * and is passed on unchanged.
	 */
	private boolean isRequest(Object message) {
		if (message instanceof CsfMessage) {
			return ((CsfMessage) message).isRequest();
		}
		return false;
	}

	private void handleRequest$LOG4X(Channel channel, Request request) {
		IResponseSender sender = new ResponseSender(channel, request);

		// A request that already carries an error is answered at once with an error response and
		// never reaches the executor.
		if (request.errorOccured()) {
			sender.send(ExceptionResponse.constructExceptionResponse(request.cause()));
			return;
		}

		RequestData data = request.getRequestData();

		UniformContext context = new UniformContext();
		context.setServiceCode(data.getServiceCode());
		context.setSystemParams(data.getSysParams());
		context.setBusinessParams(data.getBusiParams());

		context.setCalleeProtocol(Category.ProtocolType.SOCKET);

		try {
			// The sender is handed over with the context, so only a CsfException thrown while
			// submitting is answered here.
			ExecutorAdapter.getInstance().asyncExecute(sender, context);
		} catch (CsfException e) {
			Map error = ExceptionResponse.constructExceptionResponse(e, context.getServiceCode(), context.getRequestId());
			sender.send(error);
		}

	}

	private void handleRequest(Channel channel, Request request) {
		RequestData requestData = request.getRequestData();
		// String.valueOf turns a missing entry into the text "null" rather than a null reference.
		String log4x = String.valueOf(requestData.getSysParams().get("Log4x-Context"));
		Log4xManager.client().resetTraceContext(log4x);
		Trace trace = Log4xManager.client().getTrace();
		trace.setServiceName(requestData.getServiceCode());
		trace.setCallType("SocketProcess");
		Log4xManager.client().startTrace(trace);
		// Replaces the incoming context with the one for the trace just started, so code that
		// later reads "Log4x-Context" from these parameters continues this trace.
		requestData.getSysParams().put("Log4x-Context",Log4xManager.client().getTraceContextString());

		try {
			handleRequest$LOG4X(channel, request);
		} catch (RuntimeException e) {
			trace.setThrowable(e);
			Log4xManager.client().finishTrace(false);
			throw e;
		}
		Log4xManager.client().finishTrace(true);
	}

}
