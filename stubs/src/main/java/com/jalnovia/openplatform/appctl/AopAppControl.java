package com.jalnovia.openplatform.appctl;

import com.ai.appframe2.complex.datasource.Database;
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
		Map<String, Object> row = Database.queryOne("SELECT APP_URL FROM AOP_APP_INFO WHERE APP_ID = ?", appId);
		return row == null ? null : new BOAppInfoBean((String) row.get("APP_URL"));
	}
}
