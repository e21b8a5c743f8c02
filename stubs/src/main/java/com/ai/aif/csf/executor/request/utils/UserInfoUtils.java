package com.ai.aif.csf.executor.request.utils;

import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;

import java.util.Map;

/**
 * Stand-in for the RPC framework's user info helper: a user that travelled as a map becomes a user of
 * the application frame, each entry one attribute.
 */
public class UserInfoUtils {

	/**
	 * @throws ClassCastException for a key that is no String
	 */
	public static UserInfoInterface constructUserInfoFromMap(Map map) throws Exception {
		UserInfoInterface user = UserManagerFactory.getUserManager().getBlankUserInfo();
		for (Object entry : map.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			user.set((String) e.getKey(), e.getValue());
		}
		return user;
	}
}
