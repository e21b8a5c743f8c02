package com.jalnovia.openplatform.abilityctl.services.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAbilityBaseinfoQueryValue;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAopAbilityControlCatalogValue;
import com.jalnovia.openplatform.abilityctl.ivalues.IBOAopAbilityControlRuleValue;
import com.jalnovia.openplatform.abilityctl.services.interfaces.IAopAbilityControlSV;
import com.jalnovia.openplatform.common.bo.BOAopRowBean;
import com.jalnovia.openplatform.common.ivalues.IBOAopParaDetailValue;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ability platform's control data service: reads the ability platform tables of
 * the stand-in database.
 */
public class AopAbilityControlSVImpl implements IAopAbilityControlSV {

	public IBOAopAbilityControlCatalogValue[] getAopAbilityControlCatalogValues() throws Exception {
		List<Map<String, Object>> rows = Database.query("SELECT CHAIN_NAME, COMMAND_CLASS, EXT_A FROM AOP_ABILITY_CONTROL_CATALOG"
				+ " WHERE STATE = 'U' ORDER BY CHAIN_NAME, SORT_ID");
		IBOAopAbilityControlCatalogValue[] values = new IBOAopAbilityControlCatalogValue[rows.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = new BOAopRowBean(rows.get(i));
		}
		return values;
	}

	public IBOAopAbilityControlRuleValue getAbilityControlRule(long appId) throws Exception {
		return bean(Database.queryOne("SELECT CHAIN_NAME FROM AOP_ABILITY_CONTROL_RULE WHERE APP_ID = ? AND STATE = 'U'", appId));
	}

	public IBOAbilityBaseinfoQueryValue getAbilityBaseinfo(String abilityCode) throws Exception {
		return bean(Database.queryOne("SELECT * FROM AOP_ABILITY_BASEINFO WHERE ABILITY_CODE = ?", abilityCode));
	}

	public String[] getRequiredParamCodes(long abilityId, String direction) throws Exception {
		List<Map<String, Object>> rows = Database.query("SELECT PARAM_CODE FROM AOP_ABILITY_PARAM WHERE ABILITY_ID = ?"
				+ " AND DIRECTION = ? AND IS_REQUIRED = 'Y' ORDER BY PARAM_CODE", abilityId, direction);
		String[] codes = new String[rows.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = (String) rows.get(i).get("PARAM_CODE");
		}
		return codes;
	}

	public IBOAopParaDetailValue getParaDetail(String paraType, String paraCode) throws Exception {
		return bean(Database.queryOne("SELECT PARA1 FROM AOP_PARA_DETAIL WHERE PARA_TYPE = ? AND PARA_CODE = ?", paraType, paraCode));
	}

	public Map<String, Object> getAppInfo(String appId) throws Exception {
		return Database.queryOne("SELECT * FROM AOP_APP_INFO WHERE APP_ID = ?", appId);
	}

	private static BOAopRowBean bean(Map<String, Object> row) {
		return row == null ? null : new BOAopRowBean(row);
	}
}
