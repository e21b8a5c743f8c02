package com.ai.secframe.orgmodel.service.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.orgmodel.ivalues.IBOSecOpStationValue;
import com.ai.secframe.orgmodel.service.interfaces.ISecOpStationSV;

/**
 * Stand-in for the organisation model's operator-station service: reads SEC_OP_STATION.
 */
public class SecOpStationSVImpl implements ISecOpStationSV {

	@Override
	public IBOSecOpStationValue getOpStationByOpIdAndStationId(long operatorId, long stationId) throws Exception {
		return SecRowBean.of(IBOSecOpStationValue.class, Database.queryOne(
				"select * from SEC_OP_STATION where OPERATOR_ID = ? and STATION_ID = ?", operatorId, stationId));
	}
}
