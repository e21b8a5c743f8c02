package com.ai.secframe.orgmodel.service.interfaces;

import com.ai.secframe.orgmodel.ivalues.IBOSecOrganizeValue;

/**
 * Stand-in for the organisation model's organize service.
 */
public interface ISecOrganizeSV {

	IBOSecOrganizeValue getSecOrganizeById(long organizeId) throws Exception;
}
