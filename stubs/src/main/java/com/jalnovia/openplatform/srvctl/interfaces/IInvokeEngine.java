package com.jalnovia.openplatform.srvctl.interfaces;

import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.common.exception.AopException;

import java.util.Map;

/**
 * Stand-in for the ability platform's invoke engine interface: the calls that the engine's hosts
 * (the invoke step of the ability chain, the workflow engine) make on InvokeEngineImpl.getSingleton().
 */
public interface IInvokeEngine {

	String IMPL = "com.jalnovia.openplatform.srvctl.impl.InvokeEngineImpl";

	void invokeAbility(AopContext aopContext) throws AopException;

	Map invokeService(String serviceCode, Map sysParams, Map busiParams, Map contextMap) throws AopException;

	/**
	 * The engine, through its getSingleton(); looked up by name since the engine lives in the
	 * platform's own module, which is built on top of these stand-ins.
	 */
	static IInvokeEngine getSingleton() throws Exception {
		return (IInvokeEngine) Class.forName(IMPL).getMethod("getSingleton").invoke(null);
	}
}
