package com.ai.secframe.orgmodel.service.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.orgmodel.ivalues.IBOSecOperatorValue;
import com.ai.secframe.orgmodel.service.interfaces.ISecOperatorSV;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the organisation model's operator service: reads SEC_OPERATOR (without the password).
 */
public class SecOperatorSVImpl implements ISecOperatorSV {

	@Override
	public IBOSecOperatorValue getOperatorByCode(String code) throws Exception {
		return first(getOperatorsByCond("CODE = :CODE", Collections.singletonMap("CODE", code)));
	}

	@Override
	public IBOSecOperatorValue getOperatorById(long operatorId) throws Exception {
		return first(getOperatorsByCond("OPERATOR_ID = :OPERATOR_ID", Collections.singletonMap("OPERATOR_ID", operatorId)));
	}

	/**
	 * Runs the condition as given, its :NAME markers bound from the parameters.
	 */
	@Override
	public IBOSecOperatorValue[] getOperatorsByCond(String condition, Map parameters) throws Exception {
		return SecRowBean.array(IBOSecOperatorValue.class, Database.query(
				"select OPERATOR_ID, CODE, STAFF_ID, TAX_CODE, STATE from SEC_OPERATOR where " + condition, parameters));
	}

	private static IBOSecOperatorValue first(IBOSecOperatorValue[] operators) {
		return operators.length == 0 ? null : operators[0];
	}
}
