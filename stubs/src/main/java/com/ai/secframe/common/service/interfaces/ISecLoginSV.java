package com.ai.secframe.common.service.interfaces;

import com.ai.appframe2.privilege.UserInfoInterface;

/**
 * Stand-in for the security frame's sign-in.
 */
public interface ISecLoginSV {

	UserInfoInterface loginIn(String code, String password, int curTime, long channelId, String mac, String ip,
			String sessionId, String windowsLoginName, String computorName) throws Exception;
}
