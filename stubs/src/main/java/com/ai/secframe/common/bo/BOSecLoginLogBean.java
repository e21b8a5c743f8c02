package com.ai.secframe.common.bo;

import com.ai.secframe.common.ivalues.IBOSecLoginLogValue;

import java.sql.Timestamp;

/**
 * Stand-in for the security frame's login log bean: a new row of SEC_LOGIN_LOG.
 */
public class BOSecLoginLogBean extends SecRowBean implements IBOSecLoginLogValue {

	@Override
	public void setSessionId(String sessionId) {
		set("SESSION_ID", sessionId);
	}

	@Override
	public void setStaffCode(String staffCode) {
		set("STAFF_CODE", staffCode);
	}

	@Override
	public void setIp(String ip) {
		set("IP", ip);
	}

	@Override
	public void setMac(String mac) {
		set("MAC", mac);
	}

	@Override
	public void setLoginDate(Timestamp loginDate) {
		set("LOGIN_DATE", loginDate);
	}

	@Override
	public void setState(int state) {
		set("STATE", state);
	}
}
