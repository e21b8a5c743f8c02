/*
 * Exercises the invoke engine from two sides: abilities run end to end through
 * AopInvokeAbilityCommand, and invokeService and invokeFlow are called directly on the engine
 * singleton. Every test swaps System.out for an in-memory buffer so that backendTrace can find the
 * trace client's finished lines, then echoes the buffer after the test. Results are checked
 * through the context's response fields, the Redis scene of asynchronous abilities, and the
 * INVOKED_TIMES sum in AOP_STAT_SRV_INVOKED. Tests that change database rows, config items or
 * system properties undo them in finally blocks so later tests see the shared tables unchanged.
 */
package com.jalnovia.openplatform.srvctl.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.appframe2.complex.datasource.Database;
import com.alibaba.fastjson.JSON;
import com.jalnovia.openplatform.abilityctl.AbilityControlTest;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.srvctl.command.AopInvokeAbilityCommand;
import com.jalnovia.openplatform.srvctl.interfaces.IInvokeEngine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;

/**
 * Invoke engine: abilities run their flows through the platform's invoke step; invokeService
 * calls backend services over the RPC stand-in (needs Redis on localhost:6379, see README).
 */
public class InvokeEngineImplTest {

	private static final IInvokeEngine ENGINE = InvokeEngineImpl.getSingleton();
	/**
	 * System parameters shared by the direct engine calls; they carry only the workflow tag under
	 * AopContext.WORKFLOW_TAG.
	 */
	private static final Map SYS = Collections.singletonMap(AopContext.WORKFLOW_TAG, "WF_OPERATOR_QUERY");

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream stdout;

	/** A service of this test's csf-services.properties that answers in 200 ms. */
	public static class Slow {
		public Map CSF_TEST_SLOW(Map params) throws InterruptedException {
			Thread.sleep(200);
			return params;
		}
	}

	@Before
	public void capture() {
		stdout = System.out;
		// Autoflush makes each trace line reach the buffer as soon as it is printed, before
		// backendTrace reads it.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		// Replays what the test printed to the real console, so the captured output is not lost.
		System.out.print(printed);
	}

	private static AopContext invoke(String appId, String ability) throws Exception {
		AopContext ctx = AbilityControlTest.context(appId, ability, "zhangsan");
		// A fresh session id per call keeps asynchronous scene keys apart, since the key is
		// derived from it and the transaction serial is expected to equal it.
		ctx.setSessionId(UUID.randomUUID().toString());
		new AopInvokeAbilityCommand().execute(ctx);
		return ctx;
	}

	private static Map busi(String opCode) {
		return JSON.parseObject("{\"REQUEST\":{\"BUSIPARAMS\":{\"OP_CODE\":\"" + opCode + "\"}}}");
	}

	private static long count(long serviceId) throws Exception {
		Map<String, Object> row = Database.queryOne("SELECT SUM(INVOKED_TIMES) N FROM AOP_STAT_SRV_INVOKED WHERE SERVICE_ID = ?", serviceId);
		// SUM yields NULL when the service has no rows, which is counted as zero.
		return row.get("N") == null ? 0 : ((Number) row.get("N")).longValue();
	}

	/** The finished BackendCall trace of the service, as the trace client printed it. */
	private String backendTrace(String serviceCode) {
		for (String line : printed.toString().split("\n")) {
			// Only a finished trace with this exact service name, BackendCall type and ESB server
			// type matches; the first such line wins.
			if (line.contains("Log4x-Trace finished") && line.contains("serviceName=" + serviceCode + ", callType=BackendCall, serverType=ESB")) {
				return line;
			}
		}
		throw new AssertionError("no BackendCall trace of " + serviceCode);
	}

	@Test
	public void synchronousAbilityRunsItsFlowAndCarriesTheMappedOutput() throws Exception {
		AopContext ctx = invoke("10002", "OPERATOR_QUERY");
		assertEquals("00000", ctx.getRespCode());
		assertEquals(ctx.getSessionId(), ctx.getTranscSerial());
		Map result = (Map) ctx.getResponseContent().get("result");
		assertEquals(Collections.singleton("RESULT_INFO"), result.keySet());
		Map operator = (Map) result.get("RESULT_INFO");
		assertEquals("zhangsan", operator.get("CODE"));
		assertEquals(1000L, ((Number) operator.get("OPERATOR_ID")).longValue());
	}

	@Test
	public void asynchronousAbilityKeepsItsSceneInRedis() throws Exception {
		AopContext ctx = invoke("10001", "OPERATOR_QUERY_ASYNC");
		assertEquals("00000", ctx.getRespCode());
		assertEquals("http://localhost:8080/callback", ctx.getCallBackUrl());
		String key = InvokeEngineImpl.ASY_EXECUTE_SCENE + ":" + InvokeEngineImpl.getExecuteSceneKey(ctx.getSessionId());
		try (Jedis redis = new Jedis("localhost", 6379)) {
			Map scene = JSON.parseObject(redis.get(key));
			assertEquals("CSF_SEC_OPERM_SOQUERY_001", scene.get("retSrvCode"));
			assertEquals(ctx.getSessionId(), scene.get("transcSerial"));
			// The default scene lifetime is expected to be 48 hours, 172800 s, allowing ten
			// seconds to pass since the write.
			assertTrue(redis.ttl(key) > 48 * 3600 - 10);
			redis.del(key);
			// Setting INVOKE_SCENE_TL to 2 should shorten the lifetime to 2 × 3600 = 7200 s, which
			// the check below brackets.
			Database.update("INSERT INTO AOP_ESB_CONFIG_ITEM VALUES ('ASY_ABILITY_INVOKE', 'INVOKE_SCENE_TL', '2')");
			try {
				ctx = invoke("10001", "OPERATOR_QUERY_ASYNC");
				key = InvokeEngineImpl.ASY_EXECUTE_SCENE + ":" + InvokeEngineImpl.getExecuteSceneKey(ctx.getSessionId());
				assertTrue(redis.ttl(key) > 7190 && redis.ttl(key) <= 7200);
				redis.del(key);
			} finally {
				// Removes every config item, so the default lifetime holds again for other tests.
				Database.update("DELETE FROM AOP_ESB_CONFIG_ITEM");
			}
		}
	}

	@Test
	public void asynchronousAbilityFailsWithoutAnAppOrRedis() throws Exception {
		assertCode(20001, () -> invoke("10009", "OPERATOR_QUERY_ASYNC"));
		// Port 1 makes the Redis connection fail, so the asynchronous ability is expected to fail
		// with 20001.
		System.setProperty("redis.port", "1");
		try {
			assertCode(20001, () -> invoke("10001", "OPERATOR_QUERY_ASYNC"));
		} finally {
			System.clearProperty("redis.port");
		}
	}

	@Test
	public void invokeServiceCallsTheBackendCountsAndTracesTheCall() throws Exception {
		long before = count(7001);
		Map contextMap = new HashMap();
		Map out = ENGINE.invokeService("CSF_SEC_OPERM_OPIDQQUERY_001", SYS, busi("zhangsan"), contextMap);
		assertEquals(1000L, ((Map) out.get("RESULT_INFO")).get("OPER_ID"));
		// invokeService is expected to leave the mapped output of another service code in
		// contextMap.
		assertEquals(Collections.singletonMap("CSF_SEC_OPERM_SOQUERY_001", Collections.singletonMap("OPERATER_ID", 1000L)), contextMap);
		assertEquals(before + 1, count(7001));
		assertTrue(backendTrace("CSF_SEC_OPERM_OPIDQQUERY_001").contains("success=true"));
	}

	interface Call {
		Object run() throws Exception;
	}

	private static String assertCode(long code, Call call) throws Exception {
		try {
			call.run();
			fail();
		} catch (AopException e) {
			// The exception text is the assertion message, so a wrong code shows what was thrown.
			assertEquals(e.toString(), code, e.getCode());
			return e.getMessage();
		}
		// fail throws an AssertionError that the catch does not take, so this line is never
		// reached; the compiler still needs a return.
		return null;
	}

	@Test
	public void invokeServiceRefusesBadCallsAndMapsBackendFailures() throws Exception {
		long before = count(7003);
		assertCode(30503, () -> ENGINE.invokeService(" ", SYS, busi("x"), null));
		assertCode(30503, () -> ENGINE.invokeService("CSF_SEC_OPERM_OPIDQQUERY_001", SYS, null, null));
		assertTrue(assertCode(30503, () -> ENGINE.invokeService("NO_SUCH_SERVICE", SYS, busi("x"), null)).contains("找不到"));
		assertTrue(assertCode(30503, () -> ENGINE.invokeService("CSF_SEC_OPERM_AUDITGROUPQUERY_001", SYS, busi("x"), null)).contains("GROUP_ID"));
		// None of the refused or failed calls may raise the invocation count of service 7003.
		assertEquals(before, count(7003));
		assertTrue(backendTrace("CSF_SEC_OPERM_AUDITGROUPQUERY_001").contains("success=false"));
		// A 50 ms timeout against a service that sleeps 200 ms should make the call time out with
		// 13003.
		Database.update("INSERT INTO AOP_SRV_SERVICE_INFO VALUES (7999, 'CSF_TEST_SLOW', '0', 'CSF', 'sec', 50)");
		try {
			assertCode(13003, () -> ENGINE.invokeService("CSF_TEST_SLOW", SYS, busi("x"), null));
			Database.update("UPDATE AOP_SRV_SERVICE_INFO SET TIMEOUT = 5000 WHERE SERVICE_ID = 7999");
			// Clears the accumulated service time so the check below sees only this call, which
			// takes at least the 200 ms sleep.
			AopContext.resetSrvInvokeTime();
			ENGINE.invokeService("CSF_TEST_SLOW", SYS, busi("x"), null);
			assertTrue(AopContext.getSrvInvokeTime() >= 200);
		} finally {
			Database.update("DELETE FROM AOP_SRV_SERVICE_INFO WHERE SERVICE_ID = 7999");
		}
	}

	@Test
	public void aFlowWithoutServiceNodesFailsAsSeda() throws Exception {
		assertCode(30505, () -> ((InvokeEngineImpl) ENGINE).invokeFlow("S1", "WF_NONE", "0", "Process", SYS, busi("x")));
	}
}
