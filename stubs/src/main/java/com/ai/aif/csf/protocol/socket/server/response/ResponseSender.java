package com.ai.aif.csf.protocol.socket.server.response;

import com.ai.aif.csf.api.server.request.executor.IResponseSender;
import com.ai.aif.csf.protocol.socket.object.Request;

import io.netty.channel.Channel;

import java.util.Map;

/**
 * Stand-in for the RPC framework's socket response sender: writes the response map of a request to
 * the channel that the request came on.
 */
public class ResponseSender implements IResponseSender {

	private final Channel channel;

	public ResponseSender(Channel channel, Request request) {
		this.channel = channel;
	}

	@Override
	public void send(Map response) {
		channel.writeAndFlush(response);
	}
}
