package com.jalnovia.openplatform.common.util;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.openplatform.abilityctl.services.interfaces.IAopAbilityControlSV;
import com.jalnovia.openplatform.common.ivalues.IBOAopParaDetailValue;

/**
 * Stand-in for the ability platform's parameter lookup (AOP_PARA_DETAIL by type and code).
 */
public class ParaDetailUtil {

	/** @return null when the parameter is not set */
	public static IBOAopParaDetailValue getParaDetail(String paraType, String paraCode) throws Exception {
		return ((IAopAbilityControlSV) ServiceFactory.getService(IAopAbilityControlSV.class)).getParaDetail(paraType, paraCode);
	}
}
