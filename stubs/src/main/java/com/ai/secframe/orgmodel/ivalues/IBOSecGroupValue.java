package com.ai.secframe.orgmodel.ivalues;

import com.ai.appframe2.common.DataStructInterface;

/**
 * Stand-in for the organisation model's group value: a row of SEC_GROUP.
 */
public interface IBOSecGroupValue extends DataStructInterface {
}
