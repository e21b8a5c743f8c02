package com.ai.secframe.orgmodel.ivalues;

import com.ai.appframe2.common.DataStructInterface;

/**
 * Stand-in for the organisation model's organize value: a row of SEC_ORGANIZE.
 */
public interface IBOSecOrganizeValue extends DataStructInterface {

	String getDistrictId();

	long getCountyId();

	String getCode();

	String getOrganizeName();

	String getShortName();
}
