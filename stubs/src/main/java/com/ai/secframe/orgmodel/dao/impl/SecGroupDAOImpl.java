package com.ai.secframe.orgmodel.dao.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.orgmodel.dao.interfaces.ISecGroupDAO;
import com.ai.secframe.orgmodel.ivalues.IBOSecGroupValue;

/**
 * Stand-in for the organisation model's group DAO: the groups of SEC_GROUP directly under a group.
 */
public class SecGroupDAOImpl implements ISecGroupDAO {

	@Override
	public IBOSecGroupValue[] getChildGroupById(long groupId) throws Exception {
		return SecRowBean.array(IBOSecGroupValue.class,
				Database.query("select * from SEC_GROUP where PARENT_GROUP_ID = ? order by GROUP_ID", groupId));
	}
}
