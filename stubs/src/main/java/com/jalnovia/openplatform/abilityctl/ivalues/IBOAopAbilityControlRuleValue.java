package com.jalnovia.openplatform.abilityctl.ivalues;

/**
 * Stand-in for a rule of ability control: the chain that an app's requests run (app -1: the
 * default).
 */
public interface IBOAopAbilityControlRuleValue {

	String getChainName();
}
