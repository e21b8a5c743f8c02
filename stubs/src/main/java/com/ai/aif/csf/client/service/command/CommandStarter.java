package com.ai.aif.csf.client.service.command;

import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.client.service.stub.ResponseHandler;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the RPC framework's circuit-breaker command: runs a call in the calling thread unless
 * the service's breaker is open, and counts its failures in a row.
 */
public class CommandStarter {

	/** per service code: failures in a row, time of the last failure */
	private static final Map<String, long[]> BREAKERS = new ConcurrentHashMap<>();

	public static ResponseHandler.ResponseHolder execute(IProtocolClientInvoker invoker, RequestControlBean controlInfo,
			Map sysParams, Map busiParams, ServiceCbConfig cbConfig) throws Exception {
		String code = controlInfo.getServiceBean().getServiceCode();
		long[] breaker = BREAKERS.computeIfAbsent(code, k -> new long[2]);
		synchronized (breaker) {
			if (breaker[0] >= cbConfig.failures && System.currentTimeMillis() - breaker[1] < cbConfig.sleepMillis) {
				throw new CsfException(CsfError.CIRCUIT_BREAKER_OPEN, new Object[] { code });
			}
		}
		try {
			ResponseHandler.ResponseHolder holder = ResponseHandler.handle(code,
					invoker.startRequest(controlInfo, sysParams, busiParams));
			synchronized (breaker) {
				breaker[0] = 0;
			}
			return holder;
		} catch (Exception e) {
			synchronized (breaker) {
				breaker[0]++;
				breaker[1] = System.currentTimeMillis();
			}
			throw e;
		}
	}
}
