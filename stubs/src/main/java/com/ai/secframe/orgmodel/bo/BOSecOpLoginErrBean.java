package com.ai.secframe.orgmodel.bo;

import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.orgmodel.ivalues.IBOSecOpLoginErrValue;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Stand-in for the organisation model's login error bean: the row of SEC_OP_LOGIN_ERR that counts an
 * operator's failed sign-ins.
 */
public class BOSecOpLoginErrBean extends SecRowBean implements IBOSecOpLoginErrValue {

	public BOSecOpLoginErrBean() {
	}

	public BOSecOpLoginErrBean(Map<String, Object> row) {
		super(row);
	}

	@Override
	public int getErrNum() {
		return (Integer) get("ERR_NUM", int.class);
	}

	@Override
	public void setErrNum(int errNum) {
		set("ERR_NUM", errNum);
	}

	@Override
	public void setLoginDate(Timestamp loginDate) {
		set("LOGIN_DATE", loginDate);
	}

	@Override
	public void setCreateDate(Timestamp createDate) {
		set("CREATE_DATE", createDate);
	}

	@Override
	public void setOperatorId(long operatorId) {
		set("OPERATOR_ID", operatorId);
	}
}
