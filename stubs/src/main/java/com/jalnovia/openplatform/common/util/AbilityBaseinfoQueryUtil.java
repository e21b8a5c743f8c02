package com.jalnovia.openplatform.common.util;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAbilityBaseinfoQueryValue;
import com.jalnovia.openplatform.abilityctl.services.interfaces.IAopAbilityControlSV;

/**
 * Stand-in for the ability platform's ability lookup: the base info of an ability code.
 */
public class AbilityBaseinfoQueryUtil {

	/** @return null when no ability has the code */
	public static IBOAbilityBaseinfoQueryValue getAbilityBaseinfoQuery(String abilityCode) throws Exception {
		return ((IAopAbilityControlSV) ServiceFactory.getService(IAopAbilityControlSV.class)).getAbilityBaseinfo(abilityCode);
	}
}
