package com.ai.aif.csf.common.category;

/**
 * Stand-in for the RPC framework's categories: the protocols a service is called by.
 */
public class Category {

	public enum ProtocolType {
		LOCAL, SOCKET
	}
}
