package com.ai.appframe2.complex.center;

/**
 * Stand-in for the application frame's center factory: the center info of the current thread.
 */
public class CenterFactory {

	private static final ThreadLocal<CenterInfo> CENTER = new ThreadLocal<>();

	public static void setDirectCenterInfo(CenterInfo centerInfo) {
		CENTER.set(centerInfo);
	}

	public static boolean isSetCenterInfo() {
		return CENTER.get() != null;
	}

	public static void setCenterInfoEmpty() {
		CENTER.remove();
	}

	public static CenterInfo getCenterInfo() {
		return CENTER.get();
	}
}
