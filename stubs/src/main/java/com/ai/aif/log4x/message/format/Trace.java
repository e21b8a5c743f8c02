/*
 * Holds one call's named fields and extra data in insertion order, and toString prints both after
 * the trace's ids; get prefers a field over a data entry with the same key. Span ids come from a
 * counter shared by every trace in the JVM, and the parent id comes from the context. Elapsed
 * stays -1 and success stays null until finish.
 */
package com.ai.aif.log4x.message.format;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the log4x trace: one call, with its ids, what the caller filled in, its outcome and
 * its elapsed time.
 */
public class Trace implements Message {

	private static final AtomicLong SPANS = new AtomicLong();

	private final TraceContext traceContext;
	private final String spanId = Long.toString(SPANS.incrementAndGet());
	private final Map<String, Object> fields = new LinkedHashMap<>();
	private final Map<String, Object> data = new LinkedHashMap<>();
	private Throwable throwable;
	private long startTime;
	private long elapsed = -1;
	private Boolean success;

	public Trace(TraceContext traceContext) {
		this.traceContext = traceContext;
	}

	public void start() {
		startTime = System.currentTimeMillis();
	}

	public void finish(boolean success) {
		this.success = success;
		elapsed = System.currentTimeMillis() - startTime;
	}

	public TraceContext getTraceContext() {
		return traceContext;
	}

	public String getTraceId() {
		return traceContext.getTraceId();
	}

	public String getSpanId() {
		return spanId;
	}

	public String getParentId() {
		return traceContext.getSpanId();
	}

	public Boolean getSuccess() {
		return success;
	}

	/**
	 * Every trace of this stand-in is sampled.
	 */
	public String getSampleFlag() {
		return "1";
	}

	public Object get(String field) {
		return fields.containsKey(field) ? fields.get(field) : data.get(field);
	}

	public void setServiceName(String serviceName) {
		fields.put("serviceName", serviceName);
	}

	public void setCallType(String callType) {
		fields.put("callType", callType);
	}

	public void setServerType(String serverType) {
		fields.put("serverType", serverType);
	}

	public void setProtocol(String protocol) {
		fields.put("protocol", protocol);
	}

	public void setProbeType(String probeType) {
		fields.put("probeType", probeType);
	}

	public void setPs(boolean ps) {
		fields.put("ps", ps);
	}

	@Override
	public void setHostName(String hostName) {
		fields.put("hostName", hostName);
	}

	public void setServerAddr(String serverAddr) {
		fields.put("serverAddr", serverAddr);
	}

	public void setUrl(String url) {
		fields.put("url", url);
	}

	public void setClientIp(String clientIp) {
		fields.put("clientIp", clientIp);
	}

	public void setSerialNo(String serialNo) {
		fields.put("serialNo", serialNo);
	}

	public void setReqBody(String reqBody) {
		fields.put("reqBody", reqBody);
	}

	public void setBizId(String bizId) {
		fields.put("bizId", bizId);
	}

	public void setOpCode(String opCode) {
		fields.put("opCode", opCode);
	}

	public void setRetCode(String retCode) {
		fields.put("retCode", retCode);
	}

	public void setRetMsg(String retMsg) {
		fields.put("retMsg", retMsg);
	}

	public void setBizSuccess(boolean bizSuccess) {
		fields.put("bizSuccess", bizSuccess);
	}

	public String getChannel() {
		return (String) fields.get("channel");
	}

	public void setChannel(String channel) {
		fields.put("channel", channel);
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}

	public void addData(String key, Object value) {
		data.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		text.append("traceId=").append(getTraceId()).append(", id=").append(spanId).append(", parentId=")
				.append(getParentId());
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			text.append(", ").append(field.getKey()).append('=').append(field.getValue());
		}
		if (!data.isEmpty()) {
			text.append(", data=").append(data);
		}
		if (throwable != null) {
			text.append(", throwable=").append(throwable);
		}
		text.append(", success=").append(success).append(", elapsed=").append(elapsed).append("ms");
		return text.toString();
	}
}
