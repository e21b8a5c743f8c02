package com.ai.secframe.orgmodel.service.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.orgmodel.ivalues.IBOSecOrganizeValue;
import com.ai.secframe.orgmodel.service.interfaces.ISecOrganizeSV;

/**
 * Stand-in for the organisation model's organize service: reads SEC_ORGANIZE.
 */
public class SecOrganizeSVImpl implements ISecOrganizeSV {

	@Override
	public IBOSecOrganizeValue getSecOrganizeById(long organizeId) throws Exception {
		return SecRowBean.of(IBOSecOrganizeValue.class, Database.queryOne("select * from SEC_ORGANIZE where ORGANIZE_ID = ?", organizeId));
	}
}
