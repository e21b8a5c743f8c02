package com.ai.aif.csf.zookeeper.client;

/**
 * Stand-in for the RPC framework's registered address of a server: host and port.
 */
public class URL {

	private final String ip;
	private final int port;

	public URL(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return ip + ":" + port;
	}
}
