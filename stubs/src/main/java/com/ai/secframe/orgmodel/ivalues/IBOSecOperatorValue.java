package com.ai.secframe.orgmodel.ivalues;

import com.ai.appframe2.common.DataStructInterface;

/**
 * Stand-in for the organisation model's operator value: a row of SEC_OPERATOR.
 */
public interface IBOSecOperatorValue extends DataStructInterface {

	long getOperatorId();

	String getCode();

	String getTaxCode();
}
