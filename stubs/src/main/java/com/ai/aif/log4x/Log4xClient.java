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
	 * A new trace under the current context; on a thread without one it starts a new trace id.
	 */
	public Trace getTrace() {
		TraceContext current = context.get();
		return new Trace(current == null ? new TraceContext(null, null, false) : current);
	}

	public void startTrace(Trace trace) {
		trace.start();
		running.get().push(trace);
		context.set(trace.getTraceContext().child(trace.getSpanId()));
	}

	/**
	 * Closes the innermost running trace and gives the thread back the context it was made under;
	 * none after an outermost trace that started its own trace id, so the next one starts another.
	 */
	public void finishTrace(boolean success) {
		Trace trace = running.get().poll();
		if (trace == null) {
			Logger.warn("finishTrace without a running trace");
			return;
		}
		trace.finish(success);
		TraceContext made = trace.getTraceContext();
		context.set(running.get().isEmpty() && !made.isActive() ? null : made);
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
