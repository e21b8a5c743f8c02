package com.ai.appframe2.web;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the application frame's web helpers: the body of a request as text, as the
 * container's reader decodes it (in the request's character encoding).
 */
public class HttpUtil {

	public static String getStringFromBufferedReader(HttpServletRequest request) throws IOException {
		BufferedReader reader = request.getReader();
		StringBuilder body = new StringBuilder();
		char[] buffer = new char[4096];
		for (int n; (n = reader.read(buffer)) != -1;) {
			body.append(buffer, 0, n);
		}
		return body.toString();
	}
}
