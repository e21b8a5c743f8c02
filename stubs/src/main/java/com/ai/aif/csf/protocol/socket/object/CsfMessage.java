package com.ai.aif.csf.protocol.socket.object;

/**
 * Stand-in for the RPC framework's socket message: what arrives on a channel, a request or another
 * kind.
 */
public interface CsfMessage {

	boolean isRequest();
}
