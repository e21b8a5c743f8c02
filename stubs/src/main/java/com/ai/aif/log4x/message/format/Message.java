package com.ai.aif.log4x.message.format;

/**
 * Stand-in for the log4x message type: what the client reports; its text is its toString().
 */
public interface Message {

	void setHostName(String hostName);
}
