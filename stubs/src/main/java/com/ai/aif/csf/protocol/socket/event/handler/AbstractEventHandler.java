package com.ai.aif.csf.protocol.socket.event.handler;

/**
 * Stand-in for the RPC framework's base event handler: keeps the next handler of the chain, which
 * gets the messages this one does not handle.
 */
public abstract class AbstractEventHandler implements EventHandler {

	protected EventHandler evtHandler;

	public AbstractEventHandler(EventHandler handler) {
		this.evtHandler = handler;
	}
}
