/*
 * Servlet entry point that turns an HTTP request into an AopContext, hands it to AbilityControl,
 * and writes the context's response string back as UTF-8 JSON. doPost and doGet both start a Log4x
 * trace and delegate to processGet. processGet builds a system-parameter map either from the
 * servlet's own parameters or, when postSysParam is set, by splitting the request body on "&" and
 * "=". The flattened map and the business string are then placed on the context, with a separate
 * layout when the apiCode header contains "CIP". The response is written in a finally block, so it
 * goes out both after success and after postprocess.
 */
package com.jalnovia.openplatform.isb.http.access;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.util.ClassUtils;
import com.ai.appframe2.web.HttpUtil;
import com.jalnovia.openplatform.abilityctl.AbilityControl;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.common.util.AopUtil;
import com.jalnovia.openplatform.common.util.JsonUtil;
import com.jalnovia.openplatform.common.util.RespCodeUtil;
import com.jalnovia.openplatform.common.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpAccessService extends HttpServlet {
	
	private static transient Log log = LogFactory.getLog(HttpAccessService.class);

	private static String POST_SYS_PARAM = "postSysParam";//get请求时取postSysParam参数,如果值为true说明为Post请求的GET请求方式
	
	private static String BUSI_KEY = "busiKey";//get请求时,以busiKey参数作为busiString的key取值
	
	public  static final String PARAM_SPLIT = "&";//参数分隔符
	
	public static final String PARAM_KEY_VALUE_SPLIT = "=";//参数key与value的分隔符
	
	private static String TRUE = "true";
	
	private static String FALSE = "false";
	
	public static final String URL_DECODING_UTF8 = "utf-8";//service对外UTF-8编码

	private void processGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		// Set before any parameter or body read, since the encoding only affects parsing that has
		// not happened yet.
		request.setCharacterEncoding("UTF-8");
		String appId = request.getHeader("appId");
        String apiCode=request.getHeader("apiCode");
		String postSysParam = request.getParameter(POST_SYS_PARAM);
		// The body is read once here: it becomes the business string as-is in plain-parameter
		// mode, or is parsed as key=value pairs in body mode.
		String postString = HttpUtil.getStringFromBufferedReader(request);
		String requestIP = request.getRemoteAddr();
		String requestUrl = request.getRequestURI();
		
		Map sysParamMap = new HashMap();
		Map requestMap = new HashMap();
		String busiString="";
		
		AopContext context = new AopContext();
		context.setRequestIP(requestIP);
		context.setRequestURL(requestUrl);
		context.setCallProtocol("1");
		
		try{
			// A blank value, the literal "null" or "false" selects plain-parameter mode; any other
			// value, such as "true" or "yes", selects body parsing.
			if(StringUtil.isBlank(postSysParam) || "null".equals(postSysParam) || FALSE.equals(postSysParam)){//非POST传递参数
				requestMap=request.getParameterMap();
				busiString=postString;
			}else{//POST传递参数
				
				String busiParamKey=request.getParameter(BUSI_KEY);
				//如果busiKey传递值不为空，则以此作为key，在业务参数中取其值 busiKey=busiParam
				busiParamKey = StringUtil.isBlank(busiParamKey)?BUSI_KEY:busiParamKey;
				
				String[] params=postString.split(PARAM_SPLIT);
				if(params!=null && params.length > 0){
					for(int i=0;i<params.length;i++){
						if(StringUtil.isBlank(params[i])){
							continue;
						}
						//xx=1或key值为空的都默认为是系统参数
						String[] keyValue=params[i].split(PARAM_KEY_VALUE_SPLIT, 2);
						// Pairs such as "xx" or "xx=" are dropped entirely rather than stored with
						// an empty value.
						if(keyValue.length==1 || keyValue[1].length()==0){
							if(log.isDebugEnabled()){
								log.debug("参数["+keyValue[0]+"]没有传入值");
							}
							continue;
						}
						// For repeated keys the last occurrence wins; other keys are wrapped in
						// one-element arrays so both modes share getParameterMap's String[] shape.
						if(StringUtil.equals(busiParamKey,keyValue[0])){//将keyName=busiParam作为busiString
							busiString=keyValue[1];
						}else{
							requestMap.put(keyValue[0],new String[]{keyValue[1]});
						}
					}
				}
			}
			
			// Flattens each String[] to its first element, so a=1&a=2 keeps only "1"; an empty
			// array maps the key to null.
			Set keySet=requestMap.entrySet();
			Iterator it=keySet.iterator();
			String key=null;
			String value=null;
			while(it.hasNext()){
				Map.Entry keyValue=(Map.Entry)it.next();
				key=(String)keyValue.getKey();
				String [] strList=(String [])keyValue.getValue();
				if(strList!=null && strList.length!=0){
					value=new String(strList[0].getBytes("UTF-8"),"UTF-8");
				}else{
					value=null;
				}
				sysParamMap.put(key,value);
			}
			//判断是否是用CIP请求
			if(StringUtil.isNotBlank(apiCode)&&StringUtil.isNotBlank(appId)&&apiCode.contains("CIP")){//CIP请求
				Map sysMap = new HashMap();
				String content=JsonUtil.getJsonFromMap(sysParamMap);
				content=content.replaceAll("\"\\[","\\[");
				content=content.replaceAll("\\]\"","\\]");
				content=content.replaceAll("\\\\","");
				sysMap.put("content",content);
				sysMap.put("apiCode", apiCode);
				sysMap.put("appId","111111");
				context.setRequestContent(sysMap);
				// The raw business string is used here only when no parameters at all were
				// collected.
				if(StringUtils.isNotBlank(busiString)&&sysParamMap.isEmpty()){
					context.setContent(busiString);
				}
			}else{
				// Otherwise the flat map itself is the request content, and the business string
				// fills content only when no "content" parameter was given.
				if("CMCOP".equals(sysParamMap.get("appId"))){
					sysParamMap.put("appId","111111");
				}
				context.setRequestContent(sysParamMap);
				if(StringUtils.isNotBlank(busiString)&&null==sysParamMap.get("content")){
					context.setContent(busiString);
				}
			}
			
			//校验整个报文长度是否超过限制
			if(AopUtil.isExceedMaxLength(request.getContentLength())){
				// The error body is set before throwing, so the context already carries the 20332
				// response when the exception reaches the catch block.
				context.setResponseContent(RespCodeUtil.genRespContentMap(20332L, "报文长度超最大限制", null));
				throw new AopException(20332L,"报文长度超最大限制");
			}
        	AbilityControl.execute(context);      
		} catch (Exception e) {
			// The exception is not rethrown; the return still runs the finally block, so the
			// client receives the context's response string.
			AbilityControl.postprocess(context, e);
			return;
		} finally{
			String rspString = context.getResponseString();
			response.setContentType("application/json;charset=UTF-8");
			ServletOutputStream out = response.getOutputStream();
			if (log.isDebugEnabled()){
				log.debug("能力平台返回结果:\n" + rspString);
			}
			out.write(rspString.getBytes("UTF-8"));
			out.flush();
		}
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		// POST and GET share one path; the body and postSysParam decide how parameters are read.
		doGet(request,response);
	}
	
	/**
	 * Wraps processGet in a Log4x trace. Only ServletException and IOException mark the trace
	 * failed and are rethrown; on success a debug line with the sample flag is logged and the
	 * trace is finished as successful.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Trace trace = Log4xManager.client().getTrace();
		// setPs(true) is called only when no enclosing trace context is active.
		if (!trace.getTraceContext().isActive()) {
			trace.setPs(true);
		}
		trace.setProbeType("ACCESS");
		trace.setCallType("OSPHttp");

		trace.setServerType("ESB");
		trace.setProtocol("HTTP");
		trace.setServiceName(new StringBuffer()
				.append(ClassUtils.getAbbreviatedName("com.jalnovia.openplatform.isb.http.access.HttpAccessService", 20))
				.append(".doGet").toString());
		Log4xManager.client().startTrace(trace);
		try {
			processGet(request, response);
		} catch (ServletException e) {
			trace.setThrowable(e);
			Log4xManager.client().finishTrace(false);
			throw e;
		} catch (IOException e) {
			trace.setThrowable(e);
			Log4xManager.client().finishTrace(false);
			throw e;
		}
		Logger.debug(new StringBuffer().append("Log4x-Trace: SampleFlag:")
				.append(trace.getSampleFlag()).append(", Content:")
				.append(trace.toString()).toString());
		Log4xManager.client().finishTrace(true);
	}
	
}
