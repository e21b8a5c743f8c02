package com.ai.secframe.orgmodel.dao.interfaces;

import com.ai.secframe.orgmodel.ivalues.IQBOSecOrgStaffOperValue;

/**
 * Stand-in for the organisation model's operator DAO.
 */
public interface ISecOperatorDAO {

	IQBOSecOrgStaffOperValue getOperQBOByCode(String code) throws Exception;
}
