/*
 * Drives ClientProtocolWrapper through init and service for service CSF_TEST_ECHO. Its invoker
 * records the log4x trace current at call time and then sends the request through the socket
 * client. The tests check how init picks the server address and the timeout, that the remote
 * service runs under the client's trace while the caller's trace stays current, and how server
 * failures and degrade settings reach the caller.
 */
package com.ai.aif.csf.client.service.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.csf.api.client.degrade.callback.IDegradeCallback;
import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.protocol.socket.client.SocketClientInvoker;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ClientProtocolWrapperTest {

	/**
	 * Set by the invoker on each run; it stays null when a call fails before the invoker is
	 * reached.
	 */
	private Trace clientTrace;

	/**
	 * The invoker is the point where the wrapper hands over the request, so the trace read here is
	 * the one the client call runs under.
	 */
	private final IProtocolClientInvoker invoker = (control, sys, busi) -> {
		clientTrace = Log4xManager.client().getCurrentTrace();
		return new SocketClientInvoker().startRequest(control, sys, busi);
	};

	/**
	 * Answers with the service code and the map's text, so a degraded call with an empty map
	 * yields "degraded CSF_TEST_ECHO{}".
	 */
	public static class Degraded implements IDegradeCallback {
		@Override
		public Object callback(String serviceCode, Map busiParams, boolean forceNewThread, long timeout) {
			return "degraded " + serviceCode + busiParams;
		}
	}

	private static ClientServiceInfoBean bean(String center) {
		ClientServiceInfoBean bean = new ClientServiceInfoBean();
		bean.setServiceCode("CSF_TEST_ECHO");
		bean.setCenterCode(center);
		return bean;
	}

	private Object call(ClientServiceInfoBean bean, boolean crossCenter, Map params) throws Exception {
		ClientProtocolWrapper wrapper = new ClientProtocolWrapper(bean, crossCenter, invoker);
		wrapper.init();
		return wrapper.service(params, false, -1L);
	}

	private String failure(ClientServiceInfoBean bean, boolean crossCenter, Map params) throws Exception {
		// Cleared first, so a trace left over from an earlier call cannot satisfy the check below.
		clientTrace = null;
		try {
			call(bean, crossCenter, params);
			// fail() throws an AssertionError, which the CsfException catch does not take, so a
			// call that succeeds fails the test.
			fail();
		} catch (CsfException e) {
			// Either the failure came before the invoker ran, or the trace the invoker saw ended
			// as unsuccessful.
			assertTrue(clientTrace == null || !clientTrace.getSuccess());
			return e.getErrorCode() + " " + e.getMessage();
		}
		return null;
	}

	@Test
	public void initChoosesTheDirectUrlOrAHostOfTheCenterAndSetsTheTimeout() throws Exception {
		ClientServiceInfoBean bean = bean("sec");
		// Center "sec" across centers resolves to a host of that center, and init leaves the
		// frontend timeout at 30000.
		call(bean, true, new HashMap());
		assertEquals("127.0.0.1:12001", clientTrace.get("serverAddr"));
		assertEquals(30000L, bean.getFrontendTimeout());
		// With direct connect, the bean's own URL is used instead of a center host.
		bean.setDirectConnect(true);
		bean.setUrl(new URL("localhost", 7001));
		call(bean, true, new HashMap());
		assertEquals("localhost:7001", clientTrace.get("serverAddr"));
		bean.setUrl(null);
		// Direct connect without a URL fails with DEVELOP_NO_FOUND_URL; center "crm" has no
		// addresses, so it fails with NO_USABLE_SERVICE_ADDRESSES.
		assertTrue(failure(bean, false, new HashMap()).startsWith("DEVELOP_NO_FOUND_URL"));
		assertTrue(failure(bean("crm"), true, new HashMap()).startsWith("NO_USABLE_SERVICE_ADDRESSES"));
	}

	@Test
	public void serviceRunsOnTheServerUnderTheClientTraceWithAndWithoutCircuitBreaker() throws Exception {
		Trace outer = Log4xManager.client().getTrace();
		// An outer trace is started so that the client call has a parent to nest under.
		Log4xManager.client().startTrace(outer);
		// The same call is checked without a circuit-breaker setting and with the setting
		// "3,1000".
		for (String circuitBreaker : new String[] { null, "3,1000" }) {
			ClientServiceInfoBean bean = bean("sec");
			bean.setCircuitBreakerConfig(circuitBreaker);
			Map result = (Map) call(bean, false, Collections.singletonMap("name", "Ann"));
			assertEquals("Ann", result.get("name"));
			assertEquals(outer.getTraceId(), result.get("traceId"));
			// The echo service reports the outer trace id and, as its parent, the span of the
			// trace the client call ran under.
			assertEquals(clientTrace.getSpanId(), result.get("parentId"));
			assertTrue(clientTrace.getSuccess());
			// After the call, the current trace is the outer one again.
			assertSame("the caller's trace runs on", outer, Log4xManager.client().getCurrentTrace());
		}
		// Ends the outer trace that this test started.
		Log4xManager.client().finishTrace(true);
	}

	@Test
	public void serverFailureIsRethrownAndADegradedServiceAnswersThroughItsCallback() throws Exception {
		String failure = failure(bean("sec"), false, Collections.singletonMap("fail", "no operator 7"));
		// The server's exception comes back as a CsfException with SERVICE_INVOKE_ERROR whose
		// message still holds the original text.
		assertTrue(failure, failure.matches("SERVICE_INVOKE_ERROR .*no operator 7"));
		ClientServiceInfoBean bean = bean("sec");
		// Degrade status "D" makes the answer come from the named callback class.
		bean.setDegradeStatus("D");
		bean.setDegradeCallback(Degraded.class.getName());
		assertEquals("degraded CSF_TEST_ECHO{}", call(bean, false, new HashMap()));
	}
}
