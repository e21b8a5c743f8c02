package com.ai.secframe.orgmodel.ivalues;

import com.ai.appframe2.common.DataStructInterface;

/**
 * Stand-in for the organisation model's station value: a row of SEC_STATION.
 */
public interface IBOSecStationValue extends DataStructInterface {

	long getStationId();

	String getName();

	long getOrganizeId();
}
