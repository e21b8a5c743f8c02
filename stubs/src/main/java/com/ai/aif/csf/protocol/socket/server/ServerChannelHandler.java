package com.ai.aif.csf.protocol.socket.server;

import com.ai.aif.csf.protocol.socket.event.handler.EventHandler;
import com.ai.aif.csf.protocol.socket.exception.ProtocolException;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Stand-in for the RPC framework's netty server handler: hands each message that arrives on the
 * channel to the server's event handler chain, RequestEventHandler first; a message that no handler
 * takes is refused with a ProtocolException.
 */
public class ServerChannelHandler extends ChannelInboundHandlerAdapter {

	private static final String REQUEST_HANDLER = "com.ai.aif.csf.protocol.socket.event.handler.RequestEventHandler";

	private final EventHandler chain;

	public ServerChannelHandler() {
		EventHandler last = (channel, message) -> {
			throw new ProtocolException("No handler for message " + message);
		};
		try {
			chain = (EventHandler) Class.forName(REQUEST_HANDLER).getConstructor(EventHandler.class).newInstance(last);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("No event handler " + REQUEST_HANDLER, e);
		}
	}

	@Override
	public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
		chain.received(ctx.channel(), msg);
	}
}
