package com.ai.aif.csf.protocol.socket.event.handler;

import com.ai.aif.csf.protocol.socket.exception.ProtocolException;

import io.netty.channel.Channel;

/**
 * Stand-in for the RPC framework's socket event handler: one link of the chain that a message
 * received on a channel passes along.
 */
public interface EventHandler {

	void received(Channel channel, Object message) throws ProtocolException;
}
