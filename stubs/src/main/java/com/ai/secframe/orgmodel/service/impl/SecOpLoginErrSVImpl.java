package com.ai.secframe.orgmodel.service.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.orgmodel.bo.BOSecOpLoginErrBean;
import com.ai.secframe.orgmodel.ivalues.IBOSecOpLoginErrValue;
import com.ai.secframe.orgmodel.service.interfaces.ISecOpLoginErrSV;

import java.util.Map;

/**
 * Stand-in for the organisation model's login error service: reads and writes SEC_OP_LOGIN_ERR, one row per operator.
 */
public class SecOpLoginErrSVImpl implements ISecOpLoginErrSV {

	@Override
	public IBOSecOpLoginErrValue getSecOpLoginErrValueByOperId(long operatorId) throws Exception {
		Map<String, Object> row = Database.queryOne("select * from SEC_OP_LOGIN_ERR where OPERATOR_ID = ?", operatorId);
		return row == null ? null : new BOSecOpLoginErrBean(row);
	}

	/**
	 * Writes the operator's row, new or changed.
	 */
	@Override
	public void save(IBOSecOpLoginErrValue value) throws Exception {
		SecRowBean.write("merge into SEC_OP_LOGIN_ERR (%s) key (OPERATOR_ID) values (%s)", value);
	}
}
