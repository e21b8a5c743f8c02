package com.ai.aif.csf.protocol.socket.exception;

/**
 * Stand-in for the RPC framework's socket protocol exception: a message that could not be decoded or
 * handled.
 */
public class ProtocolException extends Exception {

	public ProtocolException(String message) {
		super(message);
	}
}
