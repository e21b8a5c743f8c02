package com.ai.aif.csf.common.request.executor.adapter;

import com.ai.aif.csf.api.server.request.executor.IResponseSender;
import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.api.server.request.filter.IFilter;
import com.ai.aif.csf.api.server.request.filterchain.IFilterChain;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.appframe2.common.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the RPC framework's server executor: runs a request in the calling thread through the
 * server filter chain (SystemParamsHandleFilter, then the service) and sends the response map (the
 * service's result under RESULT, the thread's user afterwards under USER_INFO), or the exception
 * response of a failure. The service of a code is the public method of that name, taking the
 * business parameter map, on the class that a csf-services.properties resource names for the code
 * ("CODE=class", one line each; one instance per class).
 */
public class ExecutorAdapter {

	public static final String RESULT = "result";
	public static final String USER_INFO = "userInfo";

	private static final String FILTER = "com.ai.aif.csf.executor.request.filter.SystemParamsHandleFilter";

	private static final ExecutorAdapter INSTANCE = new ExecutorAdapter();

	private final Properties registry = new Properties();

	private final Map<String, Object> services = new ConcurrentHashMap<>();

	private ExecutorAdapter() {
		try {
			Enumeration<URL> files = ExecutorAdapter.class.getClassLoader().getResources("csf-services.properties");
			while (files.hasMoreElements()) {
				try (InputStream in = files.nextElement().openStream()) {
					registry.load(in);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Reading csf-services.properties failed", e);
		}
	}

	public static ExecutorAdapter getInstance() {
		return INSTANCE;
	}

	/**
	 * @throws CsfException SERVICE_NOT_FOUND for a code without a registered service method: the
	 *                      request is refused before it runs
	 */
	public void asyncExecute(IResponseSender sender, UniformContext context) throws CsfException {
		String code = context.getServiceCode();
		String className = registry.getProperty(String.valueOf(code));
		Object service;
		Method method;
		try {
			if (className == null) {
				throw new NoSuchMethodException(code);
			}
			service = services.computeIfAbsent(className, ExecutorAdapter::create);
			method = service.getClass().getMethod(code, Map.class);
		} catch (RuntimeException | NoSuchMethodException e) {
			throw new CsfException(CsfError.SERVICE_NOT_FOUND, new Object[] { code }, e);
		}
		Map response;
		try {
			Object result = new Chain(service, method).run(context);
			response = new HashMap();
			response.put(RESULT, result);
			response.put(USER_INFO, SessionManager.getUser());
		} catch (Exception e) {
			response = ExceptionResponse.constructExceptionResponse(e);
		}
		sender.send(response);
	}

	private static Object create(String className) {
		try {
			return Class.forName(className).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The filters of the server in order, then the service.
	 */
	private static class Chain implements IFilterChain {

		private final Object service;
		private final Method method;
		private Object result;

		Chain(Object service, Method method) {
			this.service = service;
			this.method = method;
		}

		Object run(UniformContext context) throws Exception {
			((IFilter) create(FILTER)).doFilter(context, this);
			return result;
		}

		@Override
		public void doFilter(UniformContext context) throws CsfException {
			try {
				result = method.invoke(service, context.getBusinessParams());
			} catch (ReflectiveOperationException e) {
				Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
				throw new CsfException(CsfError.SERVICE_INVOKE_ERROR, new Object[] { cause }, cause);
			}
		}
	}
}
