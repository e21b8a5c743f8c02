package com.ai.secframe.orgmodel.dao.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.orgmodel.dao.interfaces.ISecOpStationDAO;
import com.ai.secframe.orgmodel.ivalues.IBOSecStationValue;

/**
 * Stand-in for the organisation model's operator-station DAO: the station that SEC_OP_STATION marks as
 * the operator's base station.
 */
public class SecOpStationDAOImpl implements ISecOpStationDAO {

	@Override
	public IBOSecStationValue getBaseStationByOperId(long operatorId) throws Exception {
		return SecRowBean.of(IBOSecStationValue.class, Database.queryOne("select s.* from SEC_STATION s join SEC_OP_STATION os"
				+ " on os.STATION_ID = s.STATION_ID where os.OPERATOR_ID = ? and os.IS_BASE_STATION = 1", operatorId));
	}
}
