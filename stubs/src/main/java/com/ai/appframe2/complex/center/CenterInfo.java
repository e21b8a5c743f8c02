package com.ai.appframe2.complex.center;

/**
 * Stand-in for the application frame's center info: the center (and region) that a user's calls are
 * routed to.
 */
public class CenterInfo {

	private final String center;
	private final String region;

	public CenterInfo(String center, String region) {
		this.center = center;
		this.region = region;
	}

	@Override
	public String toString() {
		return "CenterInfo[center=" + center + ", region=" + region + "]";
	}
}
