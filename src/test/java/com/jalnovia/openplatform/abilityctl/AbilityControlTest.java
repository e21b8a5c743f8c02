/*
 * Runs AbilityControl's execute, executeCallback and postprocess on AopContexts built by context.
 * Each test runs inside a log4x trace started before it and finished after it, so fields that the
 * chain writes into the trace can be read back. Outcomes are read from the context's response
 * code, from the trace, and through column from rows in the invoked-log and statistics tables.
 * assertCode expects a refusal: an AopException with the given code, or, for -1, any other
 * exception. context and column are public so other test classes reuse them.
 */
package com.jalnovia.openplatform.abilityctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ai.aif.log4x.Log4xManager;
import com.ai.aif.log4x.message.format.Trace;
import com.ai.appframe2.complex.datasource.Database;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.secure.CheckSignUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Ability control: chains by app, the Aop commands, error responses.
 */
public class AbilityControlTest {

	/**
	 * This is the trace made current for the running test; it is read after the chain ran.
	 */
	private Trace trace;

	@Before
	public void startTrace() {
		// getTrace supplies the trace object and startTrace makes it current on this thread.
		trace = Log4xManager.client().getTrace();
		Log4xManager.client().startTrace(trace);
	}

	@After
	public void finishTrace() {
		// Finishes the trace as successful even when the test failed, so no trace is left open for
		// the next test.
		Log4xManager.client().finishTrace(true);
	}

	/** Business content {"REQUEST":{"BUSIPARAMS":{"OP_CODE": opCode}}} (none for null). */
	public static AopContext context(String appId, String method, String opCode) {
		Map sys = new HashMap();
		sys.put("appId", appId);
		sys.put("method", method);
		// nanoTime makes each busiSerial distinct, so rows looked up by BUSI_SERIAL belong to this
		// call.
		sys.put("busiSerial", "BS-" + System.nanoTime());
		sys.put("operId", "9001");
		sys.put("openId", "WEB");
		AopContext ctx = new AopContext();
		ctx.setRequestContent(sys);
		// A null opCode gives an empty BUSIPARAMS, which fails the parameter check of the ability.
		ctx.setContent(opCode == null ? "{\"REQUEST\":{\"BUSIPARAMS\":{}}}" : "{\"REQUEST\":{\"BUSIPARAMS\":{\"OP_CODE\":\"" + opCode + "\"}}}");
		return ctx;
	}

	static AopContext signed(String token, String opCode) throws Exception {
		// Signed requests use app 10001, whose chain checks the token and the signature.
		AopContext ctx = context("10001", "OPERATOR_QUERY", opCode);
		ctx.getRequestContent().put("accessToken", token);
		// The sign is computed after accessToken is added, so it covers the token; any later
		// change to the request content breaks it.
		ctx.getRequestContent().put("sign", CheckSignUtil.sign(ctx.getRequestContent(), ctx.getContent(), "demo-secret"));
		return ctx;
	}

	public static Object column(String sql, Object... params) throws Exception {
		Map<String, Object> row = Database.queryOne(sql, params);
		// Returns whichever value the row map yields first, so it is meant for single-column
		// queries; it returns null when no row matches.
		return row == null ? null : row.values().iterator().next();
	}

	@Test
	public void executeRunsTheDefaultChainForAnAppWithoutRule() throws Exception {
		// App 10002 has no rule, so the default chain runs.
		AopContext ctx = context("10002", "OPERATOR_QUERY", "zhangsan");
		AbilityControl.execute(ctx);
		// the invoke step ran the ability's flow
		assertEquals("00000", ctx.getRespCode());
		assertEquals(Long.valueOf(1L), ctx.getAbilityId());
		assertEquals("zhangsan", ((Map) ((Map) ctx.getResponseContent().get("result")).get("RESULT_INFO")).get("CODE"));
		assertEquals("00000", trace.get("retCode"));
		assertNotNull(ctx.getSessionId());
		assertNotNull(ctx.getDoneDate());
		// the invoked-log filter's postprocess ran after the commands
		assertEquals("S", column("SELECT RESULT FROM AOP_ABILITY_INVOKED_LOG WHERE SESSION_ID = ?", ctx.getSessionId()));
		assertEquals("Y", column("SELECT SUCCESS FROM AOP_STAT_DATA WHERE SESSION_ID = ?", ctx.getSessionId()));
		assertEquals("10002", trace.get("appId"));
		assertEquals(ctx.getBusiSerial(), trace.get("bizId"));
		assertEquals(ctx.getSessionId(), trace.get("transactionId"));
		assertEquals("WEB", trace.get("channel"));
	}

	@Test
	public void signedChainChecksTokenThenSignThenParameters() throws Exception {
		AopContext ok = signed("demo-token", "zhangsan");
		AbilityControl.execute(ok);
		assertEquals("00000", ok.getRespCode());

		// a wrong or missing token is refused before the parameter check
		assertCode(20220L, signed("stolen", null));
		assertCode(20220L, signed(null, null));

		AopContext badSign = signed("demo-token", "admin");
		// busiSerial is changed after signing, so the sign no longer matches and the request is
		// refused with 20221.
		badSign.getRequestContent().put("busiSerial", "changed after signing");
		assertCode(20221L, badSign);
		assertEquals(Boolean.FALSE, trace.get("bizSuccess"));

		// With a valid token and sign, the missing OP_CODE surfaces as 20301.
		assertCode(20301L, signed("demo-token", null));
	}

	@Test
	public void unusableAppsAreRefused() throws Exception {
		// A non-numeric appId is refused by some exception other than AopException, which -1
		// accepts.
		assertCode(-1, context("ten", "OPERATOR_QUERY", "admin"));
		// the rule of app 10003 names a chain with a command that cannot be created: not loaded
		try {
			AbilityControl.execute(context("10003", "OPERATOR_QUERY", "admin"));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("RETIRED"));
		}
		// nor its callback chain, although its other callback command could be created
		try {
			AbilityControl.executeCallback(context("10003", "OPERATOR_QUERY", "admin"));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("RETIRED_CALL_BACK"));
		}
		// an app the platform does not know passes the default chain's system check no further
		assertCode(20302L, context("10009", "OPERATOR_QUERY", "admin"));
	}

	/**
	 * fail() throws an AssertionError, an Error rather than an Exception, so neither catch can
	 * swallow a missing refusal.
	 */
	private static void assertCode(long code, AopContext ctx) {
		try {
			AbilityControl.execute(ctx);
			fail();
		} catch (AopException e) {
			assertEquals(code, e.getCode());
		} catch (Exception e) {
			// Another exception passes only when -1 was expected.
			assertEquals(-1, code);
		}
	}

	@Test
	public void postprocessTurnsFailuresIntoErrorResponses() throws Exception {
		AopContext ctx = context("10002", "OPERATOR_QUERY", "admin");
		ctx.setSessionId("PP-" + System.nanoTime());
		// postprocess turns the exception's code into the response code as a string and records a
		// failure in both tables.
		AbilityControl.postprocess(ctx, new AopException(30509L, "调用能力流程出错"));
		assertEquals("30509", ctx.getResponseContent().get("respCode"));
		assertEquals("N", column("SELECT SUCCESS FROM AOP_STAT_DATA WHERE SESSION_ID = ?", ctx.getSessionId()));
		assertEquals("F", column("SELECT RESULT FROM AOP_ABILITY_INVOKED_LOG WHERE BUSI_SERIAL = ?", ctx.getBusiSerial()));

		// a bad appId: the default chain answers the appId's own failure
		AopContext badApp = context("x1", "OPERATOR_QUERY", "admin");
		// The appId's own failure, 20203, replaces the code of the exception that was passed in.
		AbilityControl.postprocess(badApp, new AopException(30509L, "flow"));
		assertEquals("20203", badApp.getResponseContent().get("respCode"));
		assertTrue(badApp.getRespDesc().contains("appId"));

		// no loaded chain for the app: the exception filter alone answers
		AopContext retired = context("10003", "OPERATOR_QUERY", "admin");
		AbilityControl.postprocess(retired, new AopException(30509L, "flow"));
		assertEquals("20203", retired.getResponseContent().get("respCode"));
	}

	@Test
	public void callbackSendsStatisticsOnlyWhenConfigured() throws Exception {
		AopContext ctx = context("10001", "OPERATOR_QUERY", "admin");
		// The same session id is used for both callbacks, so the statistics query below finds the
		// second callback's row.
		ctx.setSessionId("CB-" + System.nanoTime());
		AbilityControl.executeCallback(ctx);
		assertEquals("S", column("SELECT RESULT FROM AOP_ABILITY_INVOKED_LOG WHERE SESSION_ID = ?", ctx.getSessionId()));
		// With the statistics parameter at its default N, the callback writes the invoked log but
		// no statistics row.
		assertEquals(null, column("SELECT SUCCESS FROM AOP_STAT_DATA WHERE SESSION_ID = ?", ctx.getSessionId()));
		Database.update("UPDATE AOP_PARA_DETAIL SET PARA1 = 'Y' WHERE PARA_TYPE = 'AOP_STAT_DATA'");
		try {
			AbilityControl.executeCallback(ctx);
		} finally {
			// The parameter is reset even if the callback throws, so later tests see the default
			// again.
			Database.update("UPDATE AOP_PARA_DETAIL SET PARA1 = 'N' WHERE PARA_TYPE = 'AOP_STAT_DATA'");
		}
		assertEquals("Y", column("SELECT SUCCESS FROM AOP_STAT_DATA WHERE SESSION_ID = ?", ctx.getSessionId()));
	}

	/** The invoke step takes the ability's id from validateAbilityByCode. */
	@Test
	public void missingOrWithdrawnAbilitiesAreRefused() throws Exception {
		// An unknown ability is refused with 20316, and a withdrawn one with 20328.
		assertCode(20316L, context("10002", "NO_SUCH_ABILITY", "admin"));
		assertCode(20328L, context("10002", "OPERATOR_QUERY_OLD", "admin"));
	}
}
