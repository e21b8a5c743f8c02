/*
 * Web-service entry point that takes a JSON system-parameter string and a business string, builds
 * an AopContext from them plus the caller's address from the Axis2 message context, and runs
 * AbilityControl. service wraps processService in a Log4x trace, marking it failed only when an
 * exception escapes.
 */
package com.jalnovia.openplatform.isb.ws.access;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.ClassUtils;
import com.jalnovia.openplatform.abilityctl.AbilityControl;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.common.util.AopUtil;
import com.jalnovia.openplatform.common.util.JsonUtil;
import com.jalnovia.openplatform.common.util.RespCodeUtil;

import java.util.Map;

import org.apache.axis2.context.MessageContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WsAccess {
	private static transient Log log = LogFactory.getLog(WsAccess.class);
	
	private String processService(String sysParam, String busiParam) throws Exception {
		String rspString = "";
		// sysParam must parse as a JSON object; this happens before the try, so a parse failure
		// propagates to service and fails the trace.
		Map sysMap = (Map) JsonUtil.fromStringToObj(sysParam,Map.class);
		// The remote address comes from the current Axis2 message context, so this must run on a
		// thread handling a web-service call.
		MessageContext inMessageContext = MessageContext.getCurrentMessageContext();
		String requestIP = (String)inMessageContext.getProperty("REMOTE_ADDR");
		AopContext context = new AopContext();
		context.setRequestContent(sysMap);
		context.setRequestIP(requestIP);
		context.setCallProtocol("3");
		context.setContent(busiParam);
		
		try{
			//校验整个报文长度是否超过限制
			if(AopUtil.isExceedMaxLength(sysParam.getBytes("utf-8").length + busiParam.getBytes("utf-8").length)){	   
				context.setResponseContent(RespCodeUtil.genRespContentMap(20332L, "报文长度超最大限制", null));
				throw new AopException(20332L,"报文长度超最大限制");	
			}
        	AbilityControl.execute(context);
        	
	        	
		} catch (Exception e) {
			// Execution errors are turned into the response by postprocess instead of being
			// rethrown.
			AbilityControl.postprocess(context, e);
		} finally{
			// the response string is always returned, even if postprocessing fails
			rspString = context.getResponseString();
			return rspString;
		}
	}

	public String service(String sysParam, String busiParam) throws Exception {
		Trace trace = Log4xManager.client().getTrace();
		if (!trace.getTraceContext().isActive()) {
			trace.setPs(true);
		}
		trace.setProbeType("ACCESS");
		trace.setCallType("OSPWs");
		trace.setServerType("ESB");
		trace.setProtocol("HTTP");
		trace.setServiceName(new StringBuffer()
				.append(ClassUtils.getAbbreviatedName(
						"com.jalnovia.openplatform.isb.ws.access.WsAccess", 20))
				.append(".service").toString());
		Log4xManager.client().startTrace(trace);
		String result;
		try {
			// Errors are answered through the response string, so this catch mainly sees failures
			// raised before processService's try block, such as JSON parsing or the
			// message-context lookup.
			result = processService(sysParam, busiParam);
		} catch (Exception e) {
			trace.setThrowable(e);
			Log4xManager.client().finishTrace(false);
			throw e;
		}
		Logger.debug(new StringBuffer().append("Log4x-Trace: SampleFlag:")
				.append(trace.getSampleFlag()).append(", Content:")
				.append(trace.toString()).toString());
		Log4xManager.client().finishTrace(true);
		return result;
	}
}
