/*
 * Starts the Axis2 launcher on a free port, then calls the service operation of WsAccess with an
 * HTTP GET that carries the system and business JSON as query parameters, and checks the reply
 * text. A call with appId 10002 must come back with respCode 00000 and OPERATOR_ID 1001 inside the
 * return element. A call with appId "ten" must still be answered inside the serviceResponse
 * element, with respCode 20203.
 */
package com.ai.aif.log4x.examples;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;

/**
 * WsAccess reached over HTTP through the launcher's Axis2: the ability's JSON, or its error code,
 * inside the service's response element.
 */
public class AxisAccessLauncherTest {

	private static String get(String port, String sysParam, String busiParam) throws Exception {
		// Both JSON strings are URL-encoded, so their quotes and braces reach the service
		// unchanged as parameter values.
		try (InputStream in = new URL("http://localhost:" + port + "/axis2/services/WsAccess/service?sysParam="
				+ URLEncoder.encode(sysParam, "UTF-8") + "&busiParam=" + URLEncoder.encode(busiParam, "UTF-8")).openStream()) {
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
		}
	}

	@Test
	public void wsAccessAnswersTheAbilityOrItsErrorCode() throws Exception {
		String port;
		// Port 0 lets the system pick a free port, and the socket is closed before the launcher
		// binds that same port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = String.valueOf(free.getLocalPort());
		}
		AxisAccessLauncher.main(new String[] { port });
		String busi = "{\"REQUEST\":{\"BUSIPARAMS\":{\"OP_CODE\":\"lisi\"}}}";
		String answer = get(port, "{\"appId\":\"10002\",\"method\":\"OPERATOR_QUERY\",\"busiSerial\":\"T1\"}", busi);
		assertTrue(answer, answer.contains("<return>{\"respCode\":\"00000\"") && answer.contains("\"OPERATOR_ID\":1001"));
		answer = get(port, "{\"appId\":\"ten\",\"method\":\"OPERATOR_QUERY\",\"busiSerial\":\"T2\"}", busi);
		assertTrue(answer, answer.contains("<ns:serviceResponse") && answer.contains("\"respCode\":\"20203\""));
	}
}
