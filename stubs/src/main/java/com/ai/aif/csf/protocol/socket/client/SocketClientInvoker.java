package com.ai.aif.csf.protocol.socket.client;

import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.protocol.socket.object.Request;
import com.ai.aif.csf.protocol.socket.object.RequestData;
import com.ai.aif.csf.protocol.socket.server.ServerChannelHandler;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Map;

/**
 * Stand-in for the RPC framework's socket protocol invoker: carries a request, in the calling thread,
 * over a netty EmbeddedChannel whose other end is the server's handler chain, and returns the
 * response map that the server wrote back.
 */
public class SocketClientInvoker implements IProtocolClientInvoker {

	@Override
	public Map startRequest(RequestControlBean controlInfo, Map sysParams, Map busiParams) throws Exception {
		EmbeddedChannel channel = new EmbeddedChannel(new ServerChannelHandler());
		try {
			channel.writeInbound(new Request(new RequestData(controlInfo.getServiceBean().getServiceCode(), sysParams, busiParams)));
			return (Map) channel.readOutbound();
		} finally {
			channel.close();
		}
	}
}
