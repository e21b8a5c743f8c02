package com.jalnovia.openplatform.srvctl.command;

import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAbilityBaseinfoQueryValue;
import com.jalnovia.openplatform.common.util.AbilityBaseinfoQueryUtil;
import com.jalnovia.openplatform.srvctl.interfaces.IInvokeEngine;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.Context;

/**
 * Stand-in for the ability platform's invoke step: the last command of an ability chain, before the
 * invoked-log filter. It takes the ability's id from AbilityControl.validateAbilityByCode (which
 * refuses a missing or withdrawn ability), its workflow tag and access mode from the base info of the
 * requested method, and hands the context to the invoke engine, which runs the ability.
 */
public class AopInvokeAbilityCommand implements Command {

	/** Looked up by name: AbilityControl lives in the platform's own module, built on top of these stand-ins. */
	private static final String ABILITY_CONTROL = "com.jalnovia.openplatform.abilityctl.AbilityControl";

	@Override
	public boolean execute(Context context) throws Exception {
		AopContext ctx = (AopContext) context;
		try {
			ctx.setAbilityId((Long) Class.forName(ABILITY_CONTROL).getMethod("validateAbilityByCode", String.class).invoke(null, ctx.getMethod()));
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
		IBOAbilityBaseinfoQueryValue baseInfo = AbilityBaseinfoQueryUtil.getAbilityBaseinfoQuery(ctx.getMethod());
		ctx.setWorkflowTag(baseInfo.getWorkflowTag());
		ctx.setAccessMode(baseInfo.getAccessMode());
		AopContext.setUIPStartTime(System.currentTimeMillis());
		IInvokeEngine.getSingleton().invokeAbility(ctx);
		return false;
	}
}
