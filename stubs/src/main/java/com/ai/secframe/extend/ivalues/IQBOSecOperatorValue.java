package com.ai.secframe.extend.ivalues;

import com.ai.appframe2.common.DataStructInterface;

/**
 * Stand-in for the security frame's operator query value: an operator with its staff and organize.
 */
public interface IQBOSecOperatorValue extends DataStructInterface {
}
