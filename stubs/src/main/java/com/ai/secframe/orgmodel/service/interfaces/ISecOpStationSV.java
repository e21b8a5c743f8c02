package com.ai.secframe.orgmodel.service.interfaces;

import com.ai.secframe.orgmodel.ivalues.IBOSecOpStationValue;

/**
 * Stand-in for the organisation model's operator-station service.
 */
public interface ISecOpStationSV {

	IBOSecOpStationValue getOpStationByOpIdAndStationId(long operatorId, long stationId) throws Exception;
}
