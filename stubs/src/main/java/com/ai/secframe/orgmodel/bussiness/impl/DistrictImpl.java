package com.ai.secframe.orgmodel.bussiness.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.orgmodel.bussiness.interfaces.IDistrict;
import com.ai.secframe.orgmodel.ivalues.IDistrictValue;

/**
 * Stand-in for the organisation model's districts (the class that SecframePropertisInfo.ORG_DISTRICT_IMPL
 * names): reads SEC_DISTRICT.
 */
public class DistrictImpl implements IDistrict {

	@Override
	public IDistrictValue getDistrictByDistrictId(Long districtId) throws Exception {
		return SecRowBean.of(IDistrictValue.class, Database.queryOne("select * from SEC_DISTRICT where DISTRICT_ID = ?", districtId));
	}
}
