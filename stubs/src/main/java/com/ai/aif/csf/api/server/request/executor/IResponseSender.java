package com.ai.aif.csf.api.server.request.executor;

import java.util.Map;

/**
 * Stand-in for the RPC framework's response sender: sends the response map of one request back to
 * its caller.
 */
public interface IResponseSender {

	void send(Map response);
}
