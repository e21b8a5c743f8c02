/*
 * Runs SystemParamsHandleFilter over a context whose system parameters carry a user, develop info
 * and two trace contexts. The chain step records the trace context current when the chain goes on.
 * The tests check that the user and its center become the thread's session user and center, that
 * the chain runs under the "log" context unless develop info is given, and that a user map that
 * cannot be read stops the chain with SET_USERINFO_BY_HANDLER_ERROR.
 */
package com.ai.aif.csf.executor.request.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.log4x.Log4xManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.complex.center.CenterFactory;
import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.complex.secframe.ICenterUserInfo;
import com.ai.appframe2.privilege.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SystemParamsHandleFilterTest {

	private String contextInChain;

	/**
	 * A user that also carries a center, so the filter can set the thread's center from it.
	 */
	static class CenterUser extends UserInfo implements ICenterUserInfo {
		CenterInfo center;

		@Override
		public CenterInfo getCenterInfo() {
			return center;
		}
	}

	private void filter(Object user, Object developInfo) throws CsfException {
		Map sys = new HashMap();
		sys.put("userInfo", user);
		sys.put("developInfo", developInfo);
		// Two contexts are given, and the tests show which one the chain runs under: "log"
		// normally, "Log4x-Context" when develop info is present.
		sys.put("Log4x-Context", "t2:4");
		sys.put("log", "t3:8");
		UniformContext context = new UniformContext();
		context.setSystemParams(sys);
		// Cleared first, so a chain that never runs leaves it null.
		contextInChain = null;
		new SystemParamsHandleFilter().doFilter(context, c -> contextInChain = Log4xManager.client().getTraceContext());
	}

	@Test
	public void userBecomesTheThreadsUserWithItsCenterAndTheChainGoesOnUnderTheSubTrace() throws Exception {
		CenterUser user = new CenterUser();
		user.center = new CenterInfo("crm", "571");
		filter(user, null);
		assertSame(user, SessionManager.getUser());
		assertSame(user.center, CenterFactory.getCenterInfo());
		assertEquals("t3:8", contextInChain);
	}

	@Test
	public void mapUserCenterlessUserAndNoUserClearTheCenter() throws Exception {
		CenterUser user = new CenterUser();
		// A center whose second value is null; together with the next call, the test expects no
		// center to be set afterwards.
		user.center = new CenterInfo("crm", null);
		filter(user, null);
		// A map with CODE becomes a session user with that code, and develop info "dev" keeps the
		// chain on "Log4x-Context".
		filter(Collections.singletonMap("CODE", "op1"), "dev");
		assertEquals("op1", SessionManager.getUser().getCode());
		assertFalse(CenterFactory.isSetCenterInfo());
		assertEquals("develop pattern: no sub-trace", "t2:4", contextInChain);

		// A center already set is cleared when the user carries none.
		CenterFactory.setDirectCenterInfo(user.center);
		user.center = null;
		filter(user, null);
		assertFalse(CenterFactory.isSetCenterInfo());

		CenterFactory.setDirectCenterInfo(new CenterInfo("crm", null));
		// With no user, both the session user and the center are cleared.
		filter(null, null);
		assertNull(SessionManager.getUser());
		assertFalse(CenterFactory.isSetCenterInfo());

		// a request without system parameters goes on down the chain
		contextInChain = null;
		// A context with no system parameters set at all.
		new SystemParamsHandleFilter().doFilter(new UniformContext(), c -> contextInChain = "ran");
		assertEquals("ran", contextInChain);
	}

	@Test
	public void userMapThatCannotBeReadIsRefused() {
		try {
			// A map keyed by the Integer 1 cannot be read as a user, so the filter throws and the
			// chain never runs.
			filter(Collections.singletonMap(1, "op1"), null);
			fail();
		} catch (CsfException e) {
			assertEquals("SET_USERINFO_BY_HANDLER_ERROR", e.getErrorCode());
			assertNull(contextInChain);
		}
	}
}
