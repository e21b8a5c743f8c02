package com.ai.secframe.orgmodel.ivalues;

import com.ai.appframe2.common.DataStructInterface;

/**
 * Stand-in for the organisation model's staff value: a row of SEC_STAFF.
 */
public interface IBOSecStaffValue extends DataStructInterface {
}
