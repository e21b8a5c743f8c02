package com.ai.appframe2.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the application frame's web helpers: the body of a request as text (in the
 * request's character encoding, UTF-8 when it names none).
 */
public class HttpUtil {

	public static String getStringFromBufferedReader(HttpServletRequest request) throws IOException {
		String charset = request.getCharacterEncoding() == null ? "UTF-8" : request.getCharacterEncoding();
		BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), charset));
		StringBuilder body = new StringBuilder();
		char[] buffer = new char[4096];
		for (int n; (n = reader.read(buffer)) != -1;) {
			body.append(buffer, 0, n);
		}
		return body.toString();
	}
}
