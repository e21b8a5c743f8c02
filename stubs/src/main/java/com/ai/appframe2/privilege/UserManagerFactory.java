package com.ai.appframe2.privilege;

/**
 * Stand-in for the application frame's user manager factory: the manager hands out blank users.
 */
public class UserManagerFactory {

	private static final UserManagerFactory MANAGER = new UserManagerFactory();

	public static UserManagerFactory getUserManager() {
		return MANAGER;
	}

	public UserInfoInterface getBlankUserInfo() {
		return new UserInfo();
	}
}
