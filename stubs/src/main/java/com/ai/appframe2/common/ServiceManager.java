package com.ai.appframe2.common;

import com.ai.appframe2.privilege.UserInfoInterface;

/**
 * Stand-in for the application frame's service manager: the user of the current thread, the same
 * one that SessionManager keeps.
 */
public class ServiceManager {

	public static UserInfoInterface getUser() {
		return SessionManager.getUser();
	}

	public static void setServiceUserInfo(UserInfoInterface user) {
		SessionManager.setUser(user);
	}
}
