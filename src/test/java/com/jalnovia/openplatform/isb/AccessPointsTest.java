/*
 * Serves HttpAccessService from an embedded Jetty server for the whole class and calls it over
 * HTTP, then calls WsAccess directly under an Axis2 MessageContext. http posts a body, asserts
 * status 200 and a UTF-8 JSON content type, and parses the reply. answer asserts success and
 * returns the operator code out of the ability's result. printed captures what a call writes to
 * standard output, where finished traces appear. The tests cover each way of passing system and
 * business parameters, refusals returned as responses, and the length limit.
 */
package com.jalnovia.openplatform.isb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.openplatform.abilityctl.AbilityControlTest;
import com.jalnovia.openplatform.isb.http.access.HttpAccessService;
import com.jalnovia.openplatform.isb.ws.access.WsAccess;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.apache.axis2.context.MessageContext;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The access points: HttpAccessService served from Jetty, WsAccess under an Axis2
 * message context, each answering ability requests with the platform's JSON response.
 */
public class AccessPointsTest {

	/**
	 * The business content that OPERATOR_QUERY answers with the code zhangsan.
	 */
	static final String BUSI = "{\"REQUEST\":{\"BUSIPARAMS\":{\"OP_CODE\":\"zhangsan\"}}}";

	private static Server server;
	private static String url;

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read from the connector after
		// start.
		server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(HttpAccessService.class, "/aop/*");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/aop";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** headers: name, value, ... */
	static JSONObject http(String query, String contentType, String body, String... headers) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", contentType);
		// headers alternates name and value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, connection.getResponseCode());
		// The content type is compared with case and spaces removed, so application/json;
		// charset=UTF-8 also passes.
		assertEquals("application/json;charset=utf-8", connection.getContentType().toLowerCase().replace(" ", ""));
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			// The body is read byte by byte until -1, then decoded as UTF-8 in one go so
			// multi-byte characters stay whole.
			for (int b; (b = in.read()) != -1;) {
				text.write(b);
			}
			return JSON.parseObject(text.toString("UTF-8"));
		}
	}

	/** What the call printed to standard output (the finished traces). */
	static String printed(Callable<?> call) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			call.call();
		} finally {
			System.setOut(stdout);
		}
		return out.toString("UTF-8");
	}

	/** The operator code in the ability's answer (the invoke engine ran its flow). */
	static Object answer(JSONObject response) {
		assertEquals(response.toString(), "00000", response.get("respCode"));
		return response.getJSONObject("result").getJSONObject("RESULT_INFO").get("CODE");
	}

	@Test
	public void httpAnswersEachFormWithTheAbilitysResult() throws Exception {
		// System parameters go in the query string, and the body is the business content.
		String sys = "?appId=10002&method=OPERATOR_QUERY&busiSerial=H1&openId=WEB&operId=9001";
		assertEquals("zhangsan", answer(http(sys, "application/json", BUSI)));
		// With postSysParam=true, the system parameters come from the text body, and busiKey
		// carries the business JSON.
		assertEquals("zhangsan", answer(http("?postSysParam=true", "text/plain", "appId=10002&method=OPERATOR_QUERY&busiKey=" + BUSI)));
		// busiKey in the query renames the body field that holds the business content, here to
		// busi.
		assertEquals("zhangsan", answer(http("?postSysParam=true&busiKey=busi", "text/plain", "appId=10002&method=OPERATOR_QUERY&busi=" + BUSI)));
		// a value holding '=' and Chinese text arrives whole
		assertEquals("zhangsan", answer(http("?postSysParam=true", "text/plain", "appId=10002&method=OPERATOR_QUERY&busiSerial=H=中文&busiKey=" + BUSI)));
		// The stored serial is the whole value, '=' included.
		assertEquals("S", AbilityControlTest.column("SELECT RESULT FROM AOP_ABILITY_INVOKED_LOG WHERE BUSI_SERIAL = ?", "H=中文"));
		// the CIP form: appId and apiCode (the ability) in the headers, business JSON as body
		assertEquals("zhangsan", answer(http("", "application/json", BUSI, "appId", "10002", "apiCode", "CIP_OPERATOR_QUERY")));
	}

	@Test
	public void httpRefusalsAreResponsesAndTheAccessTraceIsFinished() throws Exception {
		// A one-element array lets the anonymous Callable hand its response out, since it cannot
		// assign a local variable.
		final JSONObject[] response = new JSONObject[1];
		String traces = printed(new Callable<Object>() {
			public Object call() throws Exception {
				return response[0] = http("?appId=ten&method=OPERATOR_QUERY", "application/json", BUSI);
			}
		});
		assertEquals("20203", response[0].get("respCode"));
		// The refused call still finishes its access trace as successful, because the refusal is a
		// normal response.
		assertTrue(traces, traces.contains("probeType=ACCESS, callType=OSPHttp") && traces.contains("success=true"));

		// a refused token takes the failure path: invoked log and statistics as a failure
		assertEquals("20220", http("?appId=10001&method=OPERATOR_QUERY&busiSerial=H-token&accessToken=stolen", "application/json", BUSI).get("respCode"));
		assertEquals("F", AbilityControlTest.column("SELECT RESULT FROM AOP_ABILITY_INVOKED_LOG WHERE BUSI_SERIAL = 'H-token'"));
		// MAX folds any number of statistics rows joined by session id into one value for the
		// assertion.
		assertEquals("N", AbilityControlTest.column("SELECT MAX(s.SUCCESS) FROM AOP_STAT_DATA s JOIN AOP_ABILITY_INVOKED_LOG l"
				+ " ON l.SESSION_ID = s.SESSION_ID WHERE l.BUSI_SERIAL = 'H-token'"));

		// 70000 characters exceed the accepted length, so the answer is code 20332 with its length
		// message.
		char[] big = new char[70000];
		Arrays.fill(big, 'x');
		JSONObject tooLong = http("?appId=10002&method=OPERATOR_QUERY", "text/plain", new String(big));
		assertEquals("20332", tooLong.get("respCode"));
		assertEquals("报文长度超最大限制", tooLong.get("respDesc"));
	}

	@Test
	public void webServiceAnswersAsAString() throws Exception {
		MessageContext message = new MessageContext();
		message.setProperty("REMOTE_ADDR", "127.0.0.1");
		// The context is made current so WsAccess can read REMOTE_ADDR from it, which ends up as
		// clientIp in the trace.
		MessageContext.setCurrentMessageContext(message);
		final WsAccess ws = new WsAccess();
		final String sys = "{\"appId\":\"10002\",\"method\":\"OPERATOR_QUERY\",\"busiSerial\":\"W1\"}";
		String traces = printed(new Callable<Object>() {
			public Object call() throws Exception {
				assertEquals("zhangsan", answer(JSON.parseObject(ws.service(sys, BUSI))));
				return null;
			}
		});
		assertTrue(traces, traces.contains("callType=OSPWs") && traces.contains("clientIp=127.0.0.1"));
		char[] big = new char[70000];
		Arrays.fill(big, 'x');
		// The web service applies the same length limit to the business content.
		assertEquals("20332", JSON.parseObject(ws.service(sys, new String(big))).get("respCode"));
		// System parameters holding only a non-numeric appId are refused with 20203, the same code
		// HTTP gives.
		assertEquals("20203", JSON.parseObject(ws.service("{\"appId\":\"ten\"}", BUSI)).get("respCode"));
	}
}
