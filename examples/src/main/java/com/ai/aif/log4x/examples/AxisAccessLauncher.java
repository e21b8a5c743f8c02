package com.ai.aif.log4x.examples;

import com.jalnovia.openplatform.isb.ws.access.WsAccess;

import org.apache.axis2.engine.AxisServer;

/**
 * Serves the ability platform's web service access point, WsAccess, as a POJO service of an embedded
 * Axis2 at http://localhost:PORT/axis2/services/WsAccess (PORT: the first argument, 6060 without one),
 * with the stand-in data.
 */
public class AxisAccessLauncher {

	public static void main(String[] args) throws Exception {
		String port = args.length > 0 ? args[0] : "6060";
		AxisServer server = new AxisServer();
		server.getConfigurationContext().getAxisConfiguration().getTransportIn("http").getParameter("port").setValue(port);
		server.deployService(WsAccess.class.getName());
		System.out.println("WsAccess on http://localhost:" + port + "/axis2/services/WsAccess");
	}
}
