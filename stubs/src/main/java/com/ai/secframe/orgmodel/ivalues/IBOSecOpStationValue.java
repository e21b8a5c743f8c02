package com.ai.secframe.orgmodel.ivalues;

import com.ai.appframe2.common.DataStructInterface;

/**
 * Stand-in for the organisation model's operator-station value: a row of SEC_OP_STATION.
 */
public interface IBOSecOpStationValue extends DataStructInterface {

	long getOpStationId();
}
