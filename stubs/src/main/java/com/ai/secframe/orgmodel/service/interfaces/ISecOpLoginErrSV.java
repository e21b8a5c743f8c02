package com.ai.secframe.orgmodel.service.interfaces;

import com.ai.secframe.orgmodel.ivalues.IBOSecOpLoginErrValue;

/**
 * Stand-in for the organisation model's login error service: the failed sign-ins of an operator.
 */
public interface ISecOpLoginErrSV {

	IBOSecOpLoginErrValue getSecOpLoginErrValueByOperId(long operatorId) throws Exception;

	void save(IBOSecOpLoginErrValue value) throws Exception;
}
