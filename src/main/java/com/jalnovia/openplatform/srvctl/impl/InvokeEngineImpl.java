/*
 * Runs an ability request through a workflow and performs each service call inside that workflow,
 * translating parameters between flow and service form. invokeAbility starts the flow through
 * invokeFlow. In synchronous mode it shapes the flow output with processResult into the context
 * result. In asynchronous mode it records the callback URL and result service code, then writes
 * the serialized context to Redis under getExecuteSceneKey with an expiry. invokeService wraps
 * invokeServiceCore in a Log4x trace; invokeServiceCore validates input, maps parameters, merges
 * values from earlier services through the shared contextMap, routes, calls serviceInvoke, and
 * copies outputs back into contextMap for later services.
 */
package com.jalnovia.openplatform.srvctl.impl;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.appframe2.common.ServiceManager;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.seda.common.exception.SEDAException;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.appctl.AopAppControl;
import com.jalnovia.openplatform.appctl.bo.BOAppInfoBean;
import com.jalnovia.openplatform.bpm.WorkFlowClient;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.common.util.DateUtil;
import com.jalnovia.openplatform.common.util.EsbConfigUtil;
import com.jalnovia.openplatform.common.util.RedisUtil;
import com.jalnovia.openplatform.common.util.StringUtil;
import com.jalnovia.openplatform.srvctl.adapte.ParamMappingHelper;
import com.jalnovia.openplatform.srvctl.adapte.handler.SrvAccessFactory;
import com.jalnovia.openplatform.srvctl.adapte.handler.interfaces.ISrvAccessHandler;
import com.jalnovia.openplatform.srvctl.interfaces.IInvokeEngine;
import com.jalnovia.openplatform.srvctl.reg.ServiceInfoBusHelper;
import com.jalnovia.openplatform.srvctl.reg.ivalues.IBOAopSrvServiceInfoValue;
import com.jalnovia.openplatform.srvctl.route.ServiceRouteHelper;
import com.jalnovia.openplatform.srvctl.route.bean.AopRouteBean;
import com.jalnovia.openplatform.stat.AopStatInvokedLog;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 此类实现了调用服务的通用接口
 * 
 */

public class InvokeEngineImpl implements IInvokeEngine{
   
	/**
	 * Shared by every method here; the debug and error guards below check this logger before
	 * building message strings.
	 */
	private static final transient Log logger = LogFactory.getLog(InvokeEngineImpl.class);
    
    //流程结果服务编码
	public static final String FLOW_RESULT_SRV_CODE = "FLOW_RESULT_SRV_CODE";
	
	/**
	 * Redis namespace used with getExecuteSceneKey when the asynchronous branch stores the
	 * execution scene.
	 */
	public static final String ASY_EXECUTE_SCENE = "AsyExecuteScene";
    
    /**
     * Volatile so a thread passing the unlocked null check in getSingleton sees a fully
     * constructed object, which double-checked locking requires.
     */
    private static volatile InvokeEngineImpl instance = null;
    
    /**
     * Private so getSingleton is the only way to obtain an instance; the class holds no
     * per-instance state.
     */
    private InvokeEngineImpl() {
    	
    }
    
    /**
     * The first null check skips locking once the instance exists. The second check inside the
     * lock stops two threads that both saw null from each creating one.
     */
    public static IInvokeEngine getSingleton() {
    	if (instance == null) {
    		synchronized (InvokeEngineImpl.class) {
    			if (instance == null) {
    				instance = new InvokeEngineImpl();
    			}
    		}
    	}
    	return instance;
    }
    
    
   
    
   
	/**
	 * Only access modes "0" and "1" set a response code. Any other value still runs the flow but
	 * leaves the result and response code untouched.
	 */
	public void invokeAbility(AopContext aopContext) throws AopException {
		
		if (null == aopContext) {
			throw new AopException(20001, "系统参数AopContext错误");
		}
		
		//将sessionId作为交易流水
		aopContext.setTranscSerial(aopContext.getSessionId());
		
		// The transaction serial must be set before this point because the asynchronous branch
		// builds its Redis key from it, so the key ends up derived from the session id.
		String accessMode = aopContext.getAccessMode(); //"0" 同步调用 / "1"异步调用
		// The workflow tag is used both as the flow code passed to invokeFlow and as the template
		// name for result mapping. The flow is started with template type "Process" in either
		// mode.
		String srvTemplate = aopContext.getWorkflowTag();
	
		//调用能力流程
		Map<String,Object> responseParams = invokeFlow(aopContext.getSessionId(), srvTemplate, 
				accessMode, "Process", aopContext.getRequestContent(), aopContext.getBusiContent());
	
		
		//同步返回调用结果
		if("0".equals(accessMode)){
			
			//调用结果处理
			Map responseParamsEnd = this.processResult(responseParams,srvTemplate,aopContext.getAbilityId());
			
			//设置返回业务内容
			aopContext.setResult(responseParamsEnd);
			
			// Reached only if processResult returns normally. An AopException from it propagates
			// with the response code left unset.
			aopContext.setRespCode("00000");
			aopContext.setRespDesc("调用成功!");
			
		}else if("1".equals(accessMode)){//异步返回
			
			//获取应用访问地址
			try{
				// Any failure here aborts the asynchronous call with 20001, including a null result.
				// This happens before anything is written to Redis.
				BOAppInfoBean appinfo = AopAppControl.getAppInfo(aopContext.getAppId());
				// The application's URL becomes the callback target recorded in the context.
				aopContext.setCallBackUrl(appinfo.getAppUrl());
			}catch(Exception ex){
				throw new AopException(20001, "从redis取应用信息出错!");
			}
			
			//返回实际执行能力服务
			String retSrvCode = (String)responseParams.get(FLOW_RESULT_SRV_CODE);
			// Set before toJSONString is called below, so the value is present when the scene is
			// serialized.
			aopContext.setRetSrvCode(retSrvCode);			
						
			//生成执行现场
			String executeScene = aopContext.toJSONString();
			// The guard avoids concatenating the whole scene string when debug logging is off.
			if(logger.isDebugEnabled()){
				logger.debug("调用场景数据:\n"+executeScene);
			}
			
			//将执行现场写到redis中
			try{

				// The configured value is in hours, the same unit as the default below.
				String sSceneTimeLimit=EsbConfigUtil.getConfigItemValue("ASY_ABILITY_INVOKE", "INVOKE_SCENE_TL");
				int iSceneTimeLimit=48;//默认设置为48小时
				// A configured value is used only if it is numeric and greater than zero. A null or
				// empty value or a zero keeps the 48-hour default.
				if (StringUtils.isNotEmpty(sSceneTimeLimit) && StringUtils.isNumeric(sSceneTimeLimit)){
					int configISceneTimeLimit=Integer.parseInt(sSceneTimeLimit);
					if (configISceneTimeLimit>0){
						iSceneTimeLimit=configISceneTimeLimit;
					}
				}
				
			    // The expiry is passed in seconds. With the 48-hour default that is 48*60*60 =
			    // 172800. The key is "SCENE^ABILITY" followed by the transaction serial.
			    RedisUtil.writeString(ASY_EXECUTE_SCENE, InvokeEngineImpl.getExecuteSceneKey(aopContext.getTranscSerial()), executeScene, iSceneTimeLimit*60*60);
			}catch(Exception e){
				logger.error("生成执行现场出错!",e);
				// Failures in reading the config, parsing it or writing to Redis are logged with
				// their cause and reported as 20001. Because this is thrown first, the success
				// code below is not set.
				throw new AopException(20001, "生成执行现场出错!");
			}
			
			aopContext.setRespCode("00000");
			aopContext.setRespDesc("调用成功!");
		}
	}
	
    /**
     * 调用能力流程服务
     * 
     * @param  sessionId
     * @param  wfCode
     * @param  accessMode
     * @param  templateType
     * @param  sysMap
     * @param  busiMap
     * @return Map
     * @throws AopException
     */
    public Map invokeFlow(String sessionId, String wfCode, String accessMode, String templateType, Map sysMap, Map busiMap) throws AopException {

        // Replaced by whatever startFlow returns, and that object is returned as is. The empty map
        // is kept only if nothing is assigned.
        Map responseParams = new HashMap();

        try {
            responseParams =  (Map)WorkFlowClient.getInstance().startFlow(sessionId,wfCode, templateType, sysMap, busiMap);
            if (logger.isDebugEnabled()) {
                logger.debug("流程[" + templateType + "]的输出参数值为["
                        + responseParams + "]");
            }
        } catch (Exception e) {
        	if(logger.isDebugEnabled()){
            	logger.debug("流程["+wfCode+"]返回异常的类型为:"+e.getClass());
            }
        	if(logger.isErrorEnabled()){
	            logger.error("流程调用出错!", e);
        	}
        	
        	// An AopException from a flow step is rethrown unchanged so its own code reaches the
        	// caller. A SEDAException becomes 30505 with its message, and anything else becomes
        	// 30509. The cause is attached in both cases.
        	if(e instanceof AopException){//服务流程某个环节调用异常
        		throw (AopException)e;
        	}else if(e instanceof SEDAException){
        		//SEDA流程类异常
        		throw new AopException(30505,"调用能力流程SEDA出错:"+e.getMessage(),e);
        	} else {
        		throw new AopException(30509,"调用能力流程出错",e);
        	}
            
        }
        return responseParams;
    }
    
    /**
     * 处理能力结果，转化为能力返回结果
     * 
     * @param responseParams
     * @return
     */
    public Map processResult(Map responseParams,String srvTemplate,Long abilityId) throws AopException{
    	//返回节点服务code
		String retSrvCode = responseParams == null ? null : (String)responseParams.get(FLOW_RESULT_SRV_CODE);
		
		// A null responseParams yields a null result service code, so the removal below is
		// skipped.
		if(logger.isDebugEnabled()){
        	logger.debug("流程["+srvTemplate+"]的返回节点服务code为["+retSrvCode+"]");
        }
		
		// This is only a warning. Processing continues and the empty or null map is still passed
		// to the mapping helper.
		if((responseParams==null || responseParams.isEmpty()) && logger.isWarnEnabled()) {
			logger.warn("能力["+abilityId+"]调用流程["+srvTemplate+"]返回参数为空，请检查流程返回点和服务节点参数！");
		}
		
        // The marker key is removed from the caller's map in place, so it is not treated as an
        // output parameter during mapping.
        if(retSrvCode!=null){
        	responseParams.remove(FLOW_RESULT_SRV_CODE);
        }
        
        //将流程输出参数转化为能力参数
        Map responseParamsEnd = ParamMappingHelper.wfServiceParam2wfOutParam(srvTemplate,responseParams,retSrvCode);
        
        // responseParamsEnd is what invokeAbility stores as the context result in synchronous
        // mode.
        if(logger.isDebugEnabled()){
        	logger.debug("能力["+abilityId+"]流程["+srvTemplate+"]的输出参数转化为能力参数的结果为["+responseParamsEnd+"]");
        }
		
        return responseParamsEnd;
    }
    


    /**
     * 异步调用流程,提交调用
     * 
     * @return
     * @throws Exception
     */
    private Map<String, Object> invokeSrvFlowAsync(String sessionId,
            String flowCode, String flowType, Map sysMap, Map busiMap)
            throws Exception {
        return null;
    }
    
    
    /**
     * 调用服务的核心代码
     * 
     * @param serviceCode
     * @param sysParams
     * @param busiParams
     * @param contextMap
     * @return
     * @throws AopException
     */
    private Map<String,Object> invokeServiceCore(String serviceCode,
            Map sysParams, Map busiParams, Map contextMap) throws AopException {

        // Steps run in a fixed order: validate, look up service info, map flow params to service
        // params, merge values passed from earlier services, route, invoke, count, then pass
        // outputs on. Later steps depend on the maps built by earlier ones.
        if(logger.isDebugEnabled()){
            logger.debug("开始调用服务["+serviceCode+"]...");
        }
        
        /////////////////////////////////////////////////////调用前参数准备//////////////
        if (StringUtil.isBlank(serviceCode)) {
            // A blank code or a null parameter map is rejected with 30503 before any lookup or
            // mapping happens.
            throw new AopException(30503,
                    "传入参数 serviceCode 错误，参数不能为空或null!");
        }
        if (null==busiParams || sysParams==null) {
            throw new AopException(30503,
                    "传入系统参数sysParams或业务参数busiParams错误，参数不能为null!");
        }
        
        //根据serviceCode从缓存中获取服务信息
        IBOAopSrvServiceInfoValue iboAopSrvServiceInfoValue = null;
        try {
        iboAopSrvServiceInfoValue = ServiceInfoBusHelper
        .getServiceInfoContextByServiceCode(serviceCode);
        } catch (Exception e ) {
        	// Any lookup exception is reported as 30502. A successful lookup that finds nothing is
        	// handled separately below as 30503.
        	throw new AopException(30502,"获取服务信息失败!");
        }
        
        if (null == iboAopSrvServiceInfoValue) {
            throw new AopException(30503,
                    "传入参数serviceCode[" + serviceCode + "]错误，找不到对应的服务!");
        }
        
        // serviceId is used for both routing and invocation counting.
        long serviceId = iboAopSrvServiceInfoValue.getServiceId();
        
        // The workflow code chooses which mapping paths ParamMappingHelper applies for this
        // service, both inbound and outbound.
        String wfcode = (String) sysParams.get(AopContext.WORKFLOW_TAG); // 能力流程code

        if(logger.isDebugEnabled()){
        	logger.debug("调用流程["+wfcode+"]参数为["+busiParams+"]");
        }
        
        //根据流程参数到服务参数的映射路径转化服务需要的参数
        Map<String,Object> convertedBusiRequestParams = ParamMappingHelper.wfParam2ServiceParam(wfcode, serviceCode, busiParams);
        
        if(logger.isDebugEnabled()){
        	logger.debug("从流程["+wfcode+"]参数Map按照映射路径取出服务["+serviceCode+"]需要的参数为["+convertedBusiRequestParams+"]");
        }
        
        //合并其他服务按照映射路径传入的参数值
        ParamMappingHelper.passParamsIn(wfcode, serviceCode, convertedBusiRequestParams, contextMap);
        
        if(logger.isDebugEnabled()){
        	logger.debug("从其他服务传入的参数后，合并服务入数为["+convertedBusiRequestParams+"]");
        }
        
        ////////////////////////////////////调用//////////////////////////////////////////////////
        
        //获取路由信息
        AopRouteBean routeBean = null;
        // Routing is resolved only for service type "1". Other types pass a null routeBean on to
        // SrvAccessFactory and the handler.
        if("1".equals(iboAopSrvServiceInfoValue.getServiceType())){
        	routeBean =  ServiceRouteHelper.getRoute(serviceId,serviceCode,sysParams,convertedBusiRequestParams);
        }
        
        //调用服务
        Map<String,Object> mapResponseParams = this.serviceInvoke(serviceCode,routeBean,sysParams,convertedBusiRequestParams);
        
        
        ////////////////////////////////////调用结束/////////////////////////////////////////////////

        
        //服务调用计数
        try{
        	// A counting failure is logged and ignored, so statistics problems never fail a
        	// service call that has already succeeded.
        	AopStatInvokedLog.countSrvInvokedTimes(serviceId, DateUtil.getCurDate());
        }catch(Exception e){
        	logger.error("服务调用次数统计失败!",e);
        }
        
        if(logger.isDebugEnabled()){
        	logger.debug("服务["+serviceCode+"]返回参数为["+mapResponseParams+"]");
        }

        //根据传入后续服务的映射将返回参数拷贝到上下文参数
        ParamMappingHelper.passParamOut(wfcode, serviceCode, mapResponseParams, contextMap);
        
        // contextMap is updated in place, which is how later services in the same flow receive
        // this service's outputs.
        if(logger.isDebugEnabled()){
        	logger.debug("服务["+serviceCode+"]返回参数根据传入后续服务的映射而拷贝到上下文参数后上下文参数为["+contextMap+"]");
        }
        
        // The caller receives the raw service output. The mapped values reach other services only
        // through contextMap.
        return mapResponseParams;
        
    }
    
    
    /**
     * 服务调用
     * 
     * @param serviceCode
     * @param routeBean
     * @param sysParams
     * @param convertedBusiRequestParams
     * @return
     */
    private Map<String,Object> serviceInvoke(String serviceCode,AopRouteBean routeBean,Map sysParams,Map<String,Object> convertedBusiRequestParams) throws AopException {

    	//获取服务接入方式处理器,通过处理器调用服务
        ISrvAccessHandler srvAccess = SrvAccessFactory.getSrvService(serviceCode,routeBean);
        // Overwritten by accessSrv's result inside the try block.
        Map retMap = new HashMap();
        
        try{
            // The current framework user is given to the handler for checking before the call,
            // together with the route and both parameter maps.
            UserInfoInterface user = ServiceManager.getUser();
            user = srvAccess.checkUserInfoBeforeInvoke(serviceCode,
                    routeBean, sysParams, convertedBusiRequestParams, user);

            // The timing covers only accessSrv, and the elapsed milliseconds are added through
            // AopContext's static accumulator.
            long start = System.currentTimeMillis();
            retMap = srvAccess.accessSrv(serviceCode,routeBean,sysParams, convertedBusiRequestParams);
            AopContext.addSrvInvokeTime(System.currentTimeMillis() - start);
            
            return retMap;
        }catch(Exception e){
        	// A socket timeout becomes 13003 without being logged here. Other failures are logged
        	// first; an AopException keeps its code and anything else becomes 30503 with the
        	// original message.
        	if(e instanceof SocketTimeoutException){
        		throw new AopException(13003,"调用服务["+serviceCode+"]超时!");
        	}else{
        		logger.error("接入调用服务["+serviceCode+"]出错!",e);
        		if(e instanceof AopException){
        			throw (AopException)e;
        		}else{
        			throw new AopException(30503,"接入调用服务["+serviceCode+"]出错："+e.getMessage());
        		}
        		
        	}
        }


    }
    
    /**
     * 获取能力执行现场Key
     * 
     * @param sessionId
     * @return
     */
    public static String getExecuteSceneKey(String sessionId) {
    	// The key is formed by plain concatenation with no separator, so sessionId "abc" yields
    	// "SCENE^ABILITYabc".
    	return "SCENE^ABILITY" + sessionId;
    }
    
	public Map invokeService(String serviceCode, Map sysParams, Map busiParams,
			Map contextMap) throws AopException {
		
		// The trace is named after the service code and started before the core call, so any
		// exception is recorded against this service.
		Trace trace = Log4xManager.client().getTrace();
	    trace.setServiceName(serviceCode);
	    // Sets the CallType to "BackendCall"
	    trace.setCallType("BackendCall");
	    // Sets the ServerType to "ESB"
	    trace.setServerType("ESB");
	    // When a trackable unit is being processed, notify the BI Client 
	    // that tracking is starting
	    Log4xManager.client().startTrace(trace);
		Map responseParams = null;
		// startTrace above is paired with finishTrace(false) when an exception is thrown and
		// with finishTrace(true) on normal return.
		try{
		     responseParams = invokeServiceCore(serviceCode, sysParams,
					busiParams, contextMap);
		} catch(AopException | RuntimeException e) {
		      // On failure the trace content is logged and the trace is finished as unsuccessful,
		      // then the same exception is rethrown unchanged.
		      Logger.debug(new StringBuffer()
		              .append("Log4x-Trace: SampleFlag:")
		            .append(trace.getSampleFlag()).append(", Content:").append(
		           trace.toString()).toString());    
			  // When a trackable unit is finished processing, notify the BI Client 
			  // that tracking is finishing
			  Log4xManager.client().finishTrace(false);
			  throw e;
		}
		// Logs the information tracking the trace.
	    Logger.debug(new StringBuffer().append(
	            "Log4x-Trace: SampleFlag:").append(trace.getSampleFlag())
	            .append(", Content:").append(trace.toString()).toString());
			  // When a trackable unit is finished processing, notify the BI Client 
		  // that tracking is finishing
		Log4xManager.client().finishTrace(true);
		// Reached only after the trace has been finished as successful; the value is exactly what
		// invokeServiceCore returned.
		return responseParams;
		

	}




    
}
