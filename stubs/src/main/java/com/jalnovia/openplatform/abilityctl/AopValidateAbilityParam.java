package com.jalnovia.openplatform.abilityctl;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAbilityBaseinfoQueryValue;
import com.jalnovia.openplatform.abilityctl.services.interfaces.IAopAbilityControlSV;
import com.jalnovia.openplatform.common.exception.AopException;

import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Stand-in for the ability platform's request validation: the business parameters that the
 * requested ability (AopContext.getMethod) requires (AOP_ABILITY_PARAM), read from the
 * business content's REQUEST.BUSIPARAMS, and the requesting system, which must be an app known to
 * the platform.
 */
public class AopValidateAbilityParam {

	private static IAopAbilityControlSV sv() {
		return (IAopAbilityControlSV) ServiceFactory.getService(IAopAbilityControlSV.class);
	}

	/** Refuses (20301) a request that lacks a required parameter of the direction ("IN"). */
	public static void validateBusi(AopContext ctx, String direction) throws Exception {
		IBOAbilityBaseinfoQueryValue ability = sv().getAbilityBaseinfo(ctx.getMethod());
		if (ability == null) {
			return;
		}
		Map request = (Map) ctx.getBusiContent().get("REQUEST");
		Map params = request == null ? null : (Map) request.get("BUSIPARAMS");
		for (String param : sv().getRequiredParamCodes(ability.getAbilityId(), direction)) {
			Object value = params == null ? null : params.get(param);
			if (value == null || StringUtils.isBlank(value.toString())) {
				throw new AopException(20301L, "缺少必填业务参数[" + param + "]");
			}
		}
	}

	/** Refuses (20302) an app that the platform does not know. */
	public static void validSystem(AopContext ctx) throws Exception {
		if (sv().getAppInfo(ctx.getAppId()) == null) {
			throw new AopException(20302L, "外围系统[" + ctx.getAppId() + "]未配置");
		}
	}
}
