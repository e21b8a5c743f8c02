package com.jalnovia.openplatform.secure;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.abilityctl.services.interfaces.IAopAbilityControlSV;
import com.jalnovia.openplatform.common.exception.AopException;

import java.util.Map;

/**
 * Stand-in for the ability platform's access token check: the request's system parameter
 * accessToken must be the token that the platform issued to the app (AOP_APP_INFO.ACCESS_TOKEN).
 */
public class CheckAccessToken {

	/**
	 * @return true for the app's token
	 * @throws AopException 20220 for a wrong or missing token
	 */
	public static boolean checkToken(AopContext ctx) throws Exception {
		Map<String, Object> app = ((IAopAbilityControlSV) ServiceFactory.getService(IAopAbilityControlSV.class)).getAppInfo(ctx.getAppId());
		Object token = ctx.getRequestContent().get("accessToken");
		if (app != null && app.get("ACCESS_TOKEN") != null && app.get("ACCESS_TOKEN").equals(token)) {
			return true;
		}
		throw new AopException(20220L, "accessToken无效");
	}
}
