package com.jalnovia.openplatform.appctl;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.openplatform.abilityctl.services.interfaces.IAopAbilityControlSV;
import com.jalnovia.openplatform.appctl.bo.BOAppInfoBean;

import java.util.Map;

/**
 * Stand-in for the ability platform's app control: an app's info from the app table.
 */
public class AopAppControl {

	/**
	 * The app's info, or null if there is no such app.
	 */
	public static BOAppInfoBean getAppInfo(String appId) throws Exception {
		Map<String, Object> row = ((IAopAbilityControlSV) ServiceFactory.getService(IAopAbilityControlSV.class)).getAppInfo(appId);
		return row == null ? null : new BOAppInfoBean((String) row.get("APP_URL"));
	}
}
