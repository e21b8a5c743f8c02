package com.ai.aif.csf.common.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Stand-in for the RPC framework's host helper: the address of this machine.
 */
public class HostUtils {

	public static String getCsfHostIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}
}
