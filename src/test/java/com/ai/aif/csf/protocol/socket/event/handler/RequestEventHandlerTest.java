/*
 * Feeds RequestEventHandler on a Netty EmbeddedChannel. A request is executed and its answer map
 * is read back from the channel's outbound queue, while any other message goes to the next-handler
 * lambda, which only collects it. The cases are an echo request under the caller's trace context
 * "t1:9", a heartbeat string, a request that holds a decode error and a request for an unknown
 * service code.
 */
package com.ai.aif.csf.protocol.socket.event.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.aif.csf.common.request.executor.adapter.ExecutorAdapter;
import com.ai.aif.csf.protocol.socket.exception.ProtocolException;
import com.ai.aif.csf.protocol.socket.object.Request;
import com.ai.aif.csf.protocol.socket.object.RequestData;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RequestEventHandlerTest {

	private final List<Object> passedOn = new ArrayList<>();
	/**
	 * The lambda stands in the handler's place for passing a message on, so a passed-on message
	 * lands in passedOn.
	 */
	private final RequestEventHandler handler = new RequestEventHandler((channel, message) -> passedOn.add(message));
	private final EmbeddedChannel channel = new EmbeddedChannel();

	private Map received(Request request) throws Exception {
		handler.received(channel, request);
		// readOutbound returns null when the handler wrote nothing back.
		return (Map) channel.readOutbound();
	}

	private static Request request(String code) {
		Map sys = new HashMap();
		// As the assertions show, context "t1:9" gives the service trace id "t1" and parent id
		// "9".
		sys.put("Log4x-Context", "t1:9");
		return new Request(new RequestData(code, sys, Collections.singletonMap("name", "Ann")));
	}

	@Test
	public void requestRunsItsServiceUnderTheCallersTraceAndAnswersOnTheChannel() throws Exception {
		Map result = (Map) received(request("CSF_TEST_ECHO")).get(ExecutorAdapter.RESULT);
		assertEquals("Ann", result.get("name"));
		assertEquals("t1", result.get("traceId"));
		assertEquals("9", result.get("parentId"));
		assertEquals("CSF_TEST_ECHO", result.get("service"));
	}

	@Test
	public void nonRequestGoesToTheNextHandler() throws Exception {
		handler.received(channel, "heartbeat");
		assertEquals(Collections.singletonList("heartbeat"), passedOn);
		// A message passed on gets no answer on the channel.
		assertNull(channel.readOutbound());
	}

	@Test
	public void undecodedAndRefusedRequestsGetExceptionResponses() throws Exception {
		// A request that carries a decode error is answered with an error message containing that
		// error's text.
		Map undecoded = received(new Request(new ProtocolException("bad frame")));
		assertTrue(((String) undecoded.get(ExceptionResponse.ERROR_MESSAGE)).contains("bad frame"));
		Map refused = received(request("CSF_NO_SUCH_SERVICE"));
		assertEquals("SERVICE_NOT_FOUND", refused.get(ExceptionResponse.ERROR_CODE));
		// An unknown code is refused with SERVICE_NOT_FOUND, and the answer repeats the service
		// code.
		assertEquals("CSF_NO_SUCH_SERVICE", refused.get("serviceCode"));
	}
}
