package com.ai.secframe.common.ivalues;

import com.ai.appframe2.common.DataStructInterface;

import java.sql.Timestamp;

/**
 * Stand-in for the security frame's login log value: one sign-in of an operator.
 */
public interface IBOSecLoginLogValue extends DataStructInterface {

	void setSessionId(String sessionId);

	void setStaffCode(String staffCode);

	void setIp(String ip);

	void setMac(String mac);

	void setLoginDate(Timestamp loginDate);

	void setState(int state);
}
