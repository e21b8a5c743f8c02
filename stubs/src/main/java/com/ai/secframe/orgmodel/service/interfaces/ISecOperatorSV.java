package com.ai.secframe.orgmodel.service.interfaces;

import com.ai.secframe.orgmodel.ivalues.IBOSecOperatorValue;

import java.util.Map;

/**
 * Stand-in for the organisation model's operator service: operators by code, by id or by a condition.
 */
public interface ISecOperatorSV {

	IBOSecOperatorValue getOperatorByCode(String code) throws Exception;

	IBOSecOperatorValue getOperatorById(long operatorId) throws Exception;

	IBOSecOperatorValue[] getOperatorsByCond(String condition, Map parameters) throws Exception;
}
