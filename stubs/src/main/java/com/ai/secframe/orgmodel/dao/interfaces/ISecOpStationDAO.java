package com.ai.secframe.orgmodel.dao.interfaces;

import com.ai.secframe.orgmodel.ivalues.IBOSecStationValue;

/**
 * Stand-in for the organisation model's operator-station DAO.
 */
public interface ISecOpStationDAO {

	IBOSecStationValue getBaseStationByOperId(long operatorId) throws Exception;
}
