package com.jalnovia.openplatform.abilityctl;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.chain.impl.ContextBase;
import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the ability platform's request context: a commons-chain context (its bean
 * properties are also its map entries) holding the request's system parameters (the request
 * content: appId, method, busiSerial, openId, operId, accessToken, sign, ...), the business content
 * as sent (JSON, parsed by getBusiContent; without one, the system parameter "content"), what the
 * platform adds (session, dates, node ip, the ability's id, workflow tag and access mode) and the
 * response (code, description, result).
 * The per-thread timings are kept for the timing logs of AbilityControl.
 */
public class AopContext extends ContextBase {

	public static final String APP_ID = "appId";
	public static final String METHOD = "method";
	public static final String BUSI_SERIAL = "busiSerial";
	public static final String TRANSC_SERIAL = "transcSerial";
	public static final String OPEN_ID = "openId";
	public static final String OPER_ID = "operId";
	public static final String ESB_THIS_IP = "esbThisIp";
	public static final String RESULT = "result";
	public static final String WORKFLOW_TAG = "workflowTag";

	private static final ThreadLocal<Long> SRV_INVOKE_TIME = new ThreadLocal<Long>();
	private static final ThreadLocal<Long> UIP_START_TIME = new ThreadLocal<Long>();

	private Map requestContent = new HashMap();
	private String content;
	private String requestIP;
	private String requestURL;
	private String callProtocol;
	private String sessionId;
	private String transcSerial;
	private String processDate;
	private String doneDate;
	private String esbThisIp;
	private Long abilityId;
	private String workflowTag;
	private String accessMode;
	private String retSrvCode;
	private String callBackUrl;
	private String respCode;
	private String respDesc;
	private Object result;

	/** Milliseconds spent in backend service calls on this thread since the last reset. */
	public static long getSrvInvokeTime() {
		Long time = SRV_INVOKE_TIME.get();
		return time == null ? 0 : time;
	}

	/** Called by the service access around each backend call. */
	public static void addSrvInvokeTime(long millis) {
		SRV_INVOKE_TIME.set(getSrvInvokeTime() + millis);
	}

	public static void resetSrvInvokeTime() {
		SRV_INVOKE_TIME.remove();
	}

	/** When this thread's request reached the platform's invoke step (epoch milliseconds), 0 if not yet. */
	public static long getUIPStartTime() {
		Long time = UIP_START_TIME.get();
		return time == null ? 0 : time;
	}

	/** Called by the invoke step when it hands the request on. */
	public static void setUIPStartTime(long millis) {
		UIP_START_TIME.set(millis);
	}

	public static void resetUIPStartTime() {
		UIP_START_TIME.remove();
	}

	public Map getRequestContent() {
		return requestContent;
	}

	public void setRequestContent(Map requestContent) {
		this.requestContent = requestContent == null ? new HashMap() : requestContent;
	}

	private String param(String key) {
		Object value = requestContent.get(key);
		return value == null ? null : value.toString();
	}

	public String getAppId() {
		return param(APP_ID);
	}

	/** The requested ability's code: the system parameter method, in the CIP form (no method) its apiCode. */
	public String getMethod() {
		return StringUtils.isNotBlank(param(METHOD)) ? param(METHOD) : param("apiCode");
	}

	public String getBusiSerial() {
		return param(BUSI_SERIAL);
	}

	public String getOpenId() {
		return param(OPEN_ID);
	}

	/** The channel of the request is its openId. */
	public String getChannelCode() {
		return getOpenId();
	}

	public String getOperId() {
		return param(OPER_ID);
	}

	/** The operator code of the request (its operId), which also becomes the session user's code. */
	public String getOpCode() {
		return getOperId();
	}

	public String getWorkflowTag() {
		return workflowTag;
	}

	public void setWorkflowTag(String workflowTag) {
		this.workflowTag = workflowTag;
	}

	/** The business content as sent: set apart from the system parameters or given as their "content". */
	public String getContent() {
		return content != null ? content : param("content");
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** The business content parsed from JSON; empty when there is none. */
	public Map getBusiContent() {
		String text = getContent();
		return StringUtils.isBlank(text) ? new HashMap() : JSON.parseObject(text);
	}

	public String getRequestIP() {
		return requestIP;
	}

	public void setRequestIP(String requestIP) {
		this.requestIP = requestIP;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public void setCallProtocol(String callProtocol) {
		this.callProtocol = callProtocol;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getTranscSerial() {
		return transcSerial;
	}

	public void setTranscSerial(String transcSerial) {
		this.transcSerial = transcSerial;
	}

	public String getProcessDate() {
		return processDate;
	}

	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}

	public String getDoneDate() {
		return doneDate;
	}

	public void setDoneDate(String doneDate) {
		this.doneDate = doneDate;
	}

	public String getEsbThisIp() {
		return esbThisIp;
	}

	public void setEsbThisIp(String esbThisIp) {
		this.esbThisIp = esbThisIp;
	}

	public Long getAbilityId() {
		return abilityId;
	}

	public void setAbilityId(Long abilityId) {
		this.abilityId = abilityId;
	}

	/** "0" synchronous, "1" asynchronous. */
	public String getAccessMode() {
		return accessMode;
	}

	public void setAccessMode(String accessMode) {
		this.accessMode = accessMode;
	}

	public String getRetSrvCode() {
		return retSrvCode;
	}

	public void setRetSrvCode(String retSrvCode) {
		this.retSrvCode = retSrvCode;
	}

	public String getCallBackUrl() {
		return callBackUrl;
	}

	public void setCallBackUrl(String callBackUrl) {
		this.callBackUrl = callBackUrl;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	/** respCode, respDesc and result. */
	public Map getResponseContent() {
		Map response = new LinkedHashMap();
		response.put("respCode", respCode);
		response.put("respDesc", respDesc);
		response.put("result", result);
		return response;
	}

	public void setResponseContent(Map responseContent) {
		Object code = responseContent.get("respCode");
		respCode = code == null ? null : code.toString();
		respDesc = (String) responseContent.get("respDesc");
		result = responseContent.get("result");
	}

	public String getResponseString() {
		return JSON.toJSONString(getResponseContent());
	}

	/** The whole context (its properties and any other entries) as JSON. */
	public String toJSONString() {
		return JSON.toJSONString(new HashMap(this));
	}
}
