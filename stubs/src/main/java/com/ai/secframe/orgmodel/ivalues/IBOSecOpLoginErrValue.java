package com.ai.secframe.orgmodel.ivalues;

import com.ai.appframe2.common.DataStructInterface;

import java.sql.Timestamp;

/**
 * Stand-in for the organisation model's login error value: how often an operator failed to sign in.
 */
public interface IBOSecOpLoginErrValue extends DataStructInterface {

	int getErrNum();

	void setErrNum(int errNum);

	void setLoginDate(Timestamp loginDate);

	void setCreateDate(Timestamp createDate);

	void setOperatorId(long operatorId);
}
