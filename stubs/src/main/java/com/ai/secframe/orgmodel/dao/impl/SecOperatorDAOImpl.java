package com.ai.secframe.orgmodel.dao.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.orgmodel.dao.interfaces.ISecOperatorDAO;
import com.ai.secframe.orgmodel.ivalues.IQBOSecOrgStaffOperValue;

/**
 * Stand-in for the organisation model's operator DAO: an operator joined with its staff and the staff's
 * organize; an operator without staff has none.
 */
public class SecOperatorDAOImpl implements ISecOperatorDAO {

	/**
	 * The operator-staff-organize query, to be ended by a condition on o (SEC_OPERATOR).
	 */
	public static final String OPER_STAFF_ORG = "select o.OPERATOR_ID, o.CODE, o.TAX_CODE, s.STAFF_ID, s.STAFF_NAME, s.STAFF_TYPE,"
			+ " s.BILL_ID, g.ORGANIZE_ID, g.ORGANIZE_NAME from SEC_OPERATOR o join SEC_STAFF s on s.STAFF_ID = o.STAFF_ID"
			+ " left join SEC_ORGANIZE g on g.ORGANIZE_ID = s.ORGANIZE_ID where ";

	@Override
	public IQBOSecOrgStaffOperValue getOperQBOByCode(String code) throws Exception {
		return SecRowBean.of(IQBOSecOrgStaffOperValue.class, Database.queryOne(OPER_STAFF_ORG + "o.CODE = ?", code));
	}
}
