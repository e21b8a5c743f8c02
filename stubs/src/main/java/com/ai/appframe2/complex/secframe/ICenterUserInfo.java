package com.ai.appframe2.complex.secframe;

import com.ai.appframe2.complex.center.CenterInfo;
import com.ai.appframe2.privilege.UserInfoInterface;

/**
 * Stand-in for the application frame's center user: a user that carries the center info its calls
 * are routed by.
 */
public interface ICenterUserInfo extends UserInfoInterface {

	CenterInfo getCenterInfo();
}
