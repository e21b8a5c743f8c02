package com.ai.aif.log4x.examples;

import com.jalnovia.openplatform.isb.http.access.HttpAccessService;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Serves the ability platform's HTTP access point, HttpAccessService, from an embedded Jetty at
 * http://localhost:PORT/aop (PORT: the first argument, 8080 without one), with the stand-in data.
 */
public class HttpAccessLauncher {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Server server = new Server(port);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(HttpAccessService.class, "/aop/*");
		server.setHandler(context);
		server.start();
		System.out.println("HttpAccessService on http://localhost:" + port + "/aop");
		server.join();
	}
}
