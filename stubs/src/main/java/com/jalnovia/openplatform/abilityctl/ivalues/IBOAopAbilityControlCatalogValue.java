package com.jalnovia.openplatform.abilityctl.ivalues;

/**
 * Stand-in for a row of the ability control catalog: one command of a named chain, marked in extA
 * ("CALL_BACK") when it also belongs to the chain's callback chain.
 */
public interface IBOAopAbilityControlCatalogValue {

	String getChainName();

	String getCommandClass();

	String getExtA();
}
