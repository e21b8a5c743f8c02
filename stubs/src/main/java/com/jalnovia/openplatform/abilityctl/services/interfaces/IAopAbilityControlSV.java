package com.jalnovia.openplatform.abilityctl.services.interfaces;

import com.jalnovia.openplatform.abilityctl.ivalues.IBOAbilityBaseinfoQueryValue;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAopAbilityControlCatalogValue;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAopAbilityControlRuleValue;
import com.jalnovia.openplatform.common.ivalues.IBOAopParaDetailValue;

import java.util.Map;

/**
 * Stand-in for the ability platform's control data service: the catalog, the rules, the
 * abilities, the parameters and the apps.
 */
public interface IAopAbilityControlSV {

	/** Every usable catalog row, by chain and then in the chain's order. */
	IBOAopAbilityControlCatalogValue[] getAopAbilityControlCatalogValues() throws Exception;

	/** The usable rule of the app, or null. */
	IBOAopAbilityControlRuleValue getAbilityControlRule(long appId) throws Exception;

	/** The ability of the code, or null. */
	IBOAbilityBaseinfoQueryValue getAbilityBaseinfo(String abilityCode) throws Exception;

	/** The business parameter codes that the ability requires in the direction ("IN"/"OUT"). */
	String[] getRequiredParamCodes(long abilityId, String direction) throws Exception;

	IBOAopParaDetailValue getParaDetail(String paraType, String paraCode) throws Exception;

	/** The app's row (APP_ID, APP_NAME, APP_SECRET, ACCESS_TOKEN, APP_URL), or null. */
	Map<String, Object> getAppInfo(String appId) throws Exception;
}
