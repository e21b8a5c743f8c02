/*
 * Forwards transSubTrace to an extension loaded reflectively when this class initializes; a
 * missing extension class makes that initialization fail.
 */
package com.ai.aif.csf.executor.request.log;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.executor.request.log.abs.IServerCollectionExtend;

import java.util.Map;

/**
 * Stand-in for the RPC framework's server-side collection adapter: hands on to the collection
 * extension of the server, DefaultServerCollectionExtend.
 */
public class ServerCollectionAdapter {

	private static final String EXTEND = "com.ai.aif.csf.executor.request.log.DefaultServerCollectionExtend";

	private static final ServerCollectionAdapter INSTANCE = new ServerCollectionAdapter();

	private final IServerCollectionExtend extend;

	private ServerCollectionAdapter() {
		try {
			extend = (IServerCollectionExtend) Class.forName(EXTEND).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No server collection extension " + EXTEND, e);
		}
	}

	public static ServerCollectionAdapter getInstance() {
		return INSTANCE;
	}

	public void transSubTrace(UniformContext requestContext, Map sysParams) throws CsfException {
		extend.tansSubTrace(requestContext, sysParams);
	}
}
