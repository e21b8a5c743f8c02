package com.ai.secframe.orgmodel.ivalues;

import com.ai.appframe2.common.DataStructInterface;

/**
 * Stand-in for the organisation model's district value: a row of SEC_DISTRICT.
 */
public interface IDistrictValue extends DataStructInterface {

	String getDistrictName();

	String getRegionId();
}
