package com.jalnovia.openplatform.common.bo;

import com.jalnovia.openplatform.abilityctl.ivalues.IBOAbilityBaseinfoQueryValue;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAopAbilityControlCatalogValue;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAopAbilityControlRuleValue;
import com.jalnovia.openplatform.common.ivalues.IBOAopParaDetailValue;

import java.util.Map;

/**
 * Stand-in for the ability platform's value beans: a row of the stand-in database (upper-case
 * column names) read through the value interfaces that its table serves.
 */
public class BOAopRowBean implements IBOAopAbilityControlCatalogValue, IBOAopAbilityControlRuleValue,
		IBOAbilityBaseinfoQueryValue, IBOAopParaDetailValue {

	private final Map<String, Object> row;

	public BOAopRowBean(Map<String, Object> row) {
		this.row = row;
	}

	private String text(String column) {
		Object value = row.get(column);
		return value == null ? null : value.toString();
	}

	public String getChainName() {
		return text("CHAIN_NAME");
	}

	public String getCommandClass() {
		return text("COMMAND_CLASS");
	}

	public String getExtA() {
		return text("EXT_A");
	}

	public long getAbilityId() {
		return ((Number) row.get("ABILITY_ID")).longValue();
	}

	public String getAbilityName() {
		return text("ABILITY_NAME");
	}

	public String getAbilityStatus() {
		return text("ABILITY_STATUS");
	}

	public String getWorkflowTag() {
		return text("WORKFLOW_TAG");
	}

	public String getAccessMode() {
		return text("ACCESS_MODE");
	}

	public String getPara1() {
		return text("PARA1");
	}
}
