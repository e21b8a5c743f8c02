package com.ai.aif.log4x.message.format;

import java.util.UUID;

/**
 * Stand-in for the log4x trace context: the trace id and the parent span that new traces hang
 * under, as text "traceId:spanId" so it can travel to another thread or JVM.
 */
public class TraceContext {

	private final String traceId;
	private final String spanId;
	private final boolean active;

	public TraceContext(String traceId, String spanId, boolean active) {
		this.traceId = traceId == null ? UUID.randomUUID().toString().replace("-", "") : traceId;
		this.spanId = spanId;
		this.active = active;
	}

	/**
	 * @return null for a blank text or "null"
	 */
	public static TraceContext parse(String text) {
		if (text == null || text.trim().isEmpty() || "null".equals(text.trim())) {
			return null;
		}
		String[] parts = text.trim().split(":", 2);
		return new TraceContext(parts[0], parts.length > 1 && !parts[1].isEmpty() ? parts[1] : null, true);
	}

	public TraceContext child(String childSpanId) {
		return new TraceContext(traceId, childSpanId, active);
	}

	/**
	 * True when the context was continued from a caller, false for a trace started here.
	 */
	public boolean isActive() {
		return active;
	}

	public String getTraceId() {
		return traceId;
	}

	public String getSpanId() {
		return spanId;
	}

	@Override
	public String toString() {
		return traceId + ":" + (spanId == null ? "" : spanId);
	}
}
