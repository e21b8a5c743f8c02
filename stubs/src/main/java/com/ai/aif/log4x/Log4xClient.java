package com.ai.aif.log4x;

import com.ai.aif.log4x.logging.tinylog.Logger;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.aif.log4x.message.format.TraceContext;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the log4x trace client: keeps per thread the trace context and the running traces,
 * and reports each finished trace on one line.
 */
public class Log4xClient {

	private static final Log4xClient INSTANCE = new Log4xClient();

	private final ThreadLocal<TraceContext> context = new ThreadLocal<>();

	private final ThreadLocal<Deque<Trace>> running = ThreadLocal.withInitial(ArrayDeque::new);

	public static Log4xClient getInstance() {
		return INSTANCE;
	}

	/**
	 * A new trace under the current context; a thread without one starts a new trace id.
	 */
	public Trace getTrace() {
		TraceContext current = context.get();
		if (current == null) {
			current = new TraceContext(null, null, false);
			context.set(current);
		}
		return new Trace(current);
	}

	public void startTrace(Trace trace) {
		trace.start();
		running.get().push(trace);
		context.set(trace.getTraceContext().child(trace.getSpanId()));
	}

	/**
	 * Closes the innermost running trace and gives the thread back its context.
	 */
	public void finishTrace(boolean success) {
		Trace trace = running.get().poll();
		if (trace == null) {
			Logger.warn("finishTrace without a running trace");
			return;
		}
		trace.finish(success);
		context.set(trace.getTraceContext());
		Logger.info("Log4x-Trace finished: " + trace);
	}

	public Trace getCurrentTrace() {
		return running.get().peek();
	}

	public String getTraceContext() {
		TraceContext current = context.get();
		return current == null ? null : current.toString();
	}

	public String getTraceContextString() {
		return getTraceContext();
	}

	/**
	 * Continues the context given as text; blank or "null" starts afresh.
	 */
	public void resetTraceContext(String traceContext) {
		context.set(TraceContext.parse(traceContext));
	}

	/**
	 * Keeps a context handed on from elsewhere; without one the thread keeps its own.
	 */
	public void _saveTraceContext(String traceContext) {
		TraceContext saved = TraceContext.parse(traceContext);
		if (saved != null) {
			context.set(saved);
		}
	}
}
