package com.jalnovia.openplatform.srvctl.command;

import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAbilityBaseinfoQueryValue;
import com.jalnovia.openplatform.common.exception.AopException;
import com.jalnovia.openplatform.common.util.AbilityBaseinfoQueryUtil;
import com.jalnovia.openplatform.srvctl.interfaces.IInvokeEngine;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Stand-in for the ability platform's invoke step: the last command of an ability chain, before the
 * invoked-log filter. It takes the ability's id, workflow tag and access mode from the base info of
 * the requested method and hands the context to the invoke engine, which runs the ability.
 */
public class AopInvokeAbilityCommand implements Command {

	@Override
	public boolean execute(Context context) throws Exception {
		AopContext ctx = (AopContext) context;
		IBOAbilityBaseinfoQueryValue baseInfo = AbilityBaseinfoQueryUtil.getAbilityBaseinfoQuery(ctx.getMethod());
		if (baseInfo == null) {
			throw new AopException(20316L, "能力不存在");
		}
		ctx.setAbilityId(baseInfo.getAbilityId());
		ctx.setWorkflowTag(baseInfo.getWorkflowTag());
		ctx.setAccessMode(baseInfo.getAccessMode());
		AopContext.setUIPStartTime(System.currentTimeMillis());
		IInvokeEngine.getSingleton().invokeAbility(ctx);
		return false;
	}
}
