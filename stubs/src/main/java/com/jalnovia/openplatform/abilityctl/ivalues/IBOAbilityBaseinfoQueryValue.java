package com.jalnovia.openplatform.abilityctl.ivalues;

/**
 * Stand-in for an ability's base info: its id, name, status ("3" usable), the workflow it runs and
 * its access mode ("0" synchronous, "1" asynchronous).
 */
public interface IBOAbilityBaseinfoQueryValue {

	long getAbilityId();

	String getAbilityName();

	String getAbilityStatus();

	String getWorkflowTag();

	String getAccessMode();
}
