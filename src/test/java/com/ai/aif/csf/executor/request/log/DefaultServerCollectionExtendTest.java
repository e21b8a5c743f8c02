/*
 * Checks that tansSubTrace starts the sub-trace from the "log" system parameter when it is
 * present, so the client's context becomes "t5:2", and from "Log4x-Context" once "log" is removed,
 * giving "t4:1".
 */
package com.ai.aif.csf.executor.request.log;

import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.api.server.request.executor.UniformContext;
import com.ai.aif.log4x.Log4xManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DefaultServerCollectionExtendTest {

	@Test
	public void subTraceContinuesTheLogContextElseTheLog4xContext() throws Exception {
		Map sys = new HashMap();
		sys.put("Log4x-Context", "t4:1");
		sys.put("log", "t5:2");
		new DefaultServerCollectionExtend().tansSubTrace(new UniformContext(), sys);
		assertEquals("t5:2", Log4xManager.client().getTraceContext());
		sys.remove("log");
		new DefaultServerCollectionExtend().tansSubTrace(new UniformContext(), sys);
		assertEquals("t4:1", Log4xManager.client().getTraceContext());
	}
}
