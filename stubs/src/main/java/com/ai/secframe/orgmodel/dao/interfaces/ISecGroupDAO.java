package com.ai.secframe.orgmodel.dao.interfaces;

import com.ai.secframe.orgmodel.ivalues.IBOSecGroupValue;

/**
 * Stand-in for the organisation model's group DAO.
 */
public interface ISecGroupDAO {

	IBOSecGroupValue[] getChildGroupById(long groupId) throws Exception;
}
