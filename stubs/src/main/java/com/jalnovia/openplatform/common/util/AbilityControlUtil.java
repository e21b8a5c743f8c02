package com.jalnovia.openplatform.common.util;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAopAbilityControlRuleValue;
import com.jalnovia.openplatform.abilityctl.services.interfaces.IAopAbilityControlSV;

/**
 * Stand-in for the ability platform's rule lookup: the control rule of an app (-1: the default).
 */
public class AbilityControlUtil {

	/** @return null when the app has no usable rule */
	public static IBOAopAbilityControlRuleValue getAbilityControlRule(long appId) throws Exception {
		return ((IAopAbilityControlSV) ServiceFactory.getService(IAopAbilityControlSV.class)).getAbilityControlRule(appId);
	}
}
