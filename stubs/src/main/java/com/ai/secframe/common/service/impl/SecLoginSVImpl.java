package com.ai.secframe.common.service.impl;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.appframe2.privilege.LoginException;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.secframe.client.OrgmodelClient;
import com.ai.secframe.common.OrgModelConstants;
import com.ai.secframe.common.service.interfaces.ISecLoginSV;

import java.util.Map;

/**
 * Stand-in for the security frame's sign-in: checks the operator's password against SEC_OPERATOR and
 * builds the operator's user, or refuses with a LoginException.
 */
public class SecLoginSVImpl implements ISecLoginSV {

	/**
	 * The user of the operator whose code and password match, with the IP that it signs in from.
	 */
	@Override
	public UserInfoInterface loginIn(String code, String password, int curTime, long channelId, String mac, String ip,
			String sessionId, String windowsLoginName, String computorName) throws Exception {
		Map<String, Object> operator = Database.queryOne(
				"select OPERATOR_ID from SEC_OPERATOR where CODE = ? and PASSWORD = RAWTOHEX(HASH('SHA-256', CAST(? AS VARCHAR)))",
				code, password);
		if (operator == null) {
			throw new LoginException(AppframeLocaleFactory.getResource(OrgModelConstants.RESOURCE_BUNDLE, "sec.secloginsvimpl.wrongpassword"));
		}
		UserInfoInterface user = OrgmodelClient.setUserInfo(((Number) operator.get("OPERATOR_ID")).longValue());
		user.set("IP", ip);
		return user;
	}
}
