package com.ai.secframe.orgmodel.ivalues;

import com.ai.appframe2.common.DataStructInterface;

/**
 * Stand-in for the organisation model's operator-staff-organize query value: an operator joined with its staff and the staff's organize.
 */
public interface IQBOSecOrgStaffOperValue extends DataStructInterface {

	long getOperatorId();

	String getCode();

	long getStaffId();

	String getStaffName();

	int getStaffType();

	String getBillId();

	long getOrganizeId();

	String getOrganizeName();
}
