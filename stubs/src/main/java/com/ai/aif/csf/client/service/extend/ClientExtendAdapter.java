package com.ai.aif.csf.client.service.extend;

import com.ai.aif.csf.common.exception.CsfException;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.UserInfoInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the RPC framework's client extension of the application frame: the thread's user
 * travels as the system parameter "userInfo", its attribute REGION_ID picks the hosts of its region,
 * and the user that the server hands back becomes the thread's user.
 */
public class ClientExtendAdapter {

	private static final ClientExtendAdapter INSTANCE = new ClientExtendAdapter();

	public static ClientExtendAdapter getInstance() {
		return INSTANCE;
	}

	public Map customSystemParams() {
		UserInfoInterface user = SessionManager.getUser();
		if (user == null) {
			return null;
		}
		Map params = new HashMap();
		params.put("userInfo", user);
		return params;
	}

	public String routeByRegion() {
		UserInfoInterface user = SessionManager.getUser();
		return user == null ? null : (String) user.get("REGION_ID");
	}

	public void handleReturnedUserInfo(Object userInfo) throws CsfException {
		if (userInfo instanceof UserInfoInterface) {
			SessionManager.setUser((UserInfoInterface) userInfo);
		}
	}
}
