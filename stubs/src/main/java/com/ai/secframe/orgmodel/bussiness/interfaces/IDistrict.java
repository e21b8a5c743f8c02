package com.ai.secframe.orgmodel.bussiness.interfaces;

import com.ai.secframe.orgmodel.ivalues.IDistrictValue;

/**
 * Stand-in for the organisation model's district business interface.
 */
public interface IDistrict {

	IDistrictValue getDistrictByDistrictId(Long districtId) throws Exception;
}
