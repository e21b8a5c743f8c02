package com.jalnovia.openplatform.secure;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.openplatform.abilityctl.AopContext;
import com.jalnovia.openplatform.abilityctl.services.interfaces.IAopAbilityControlSV;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the ability platform's signature check. The rule: take the system parameters
 * except "sign", sorted by name, each as name followed by value; append the business content as
 * sent apart from them (if any); put the app's secret (AOP_APP_INFO.APP_SECRET) before and after;
 * the sign is the MD5 of that text (UTF-8) in upper-case hex. For example secret "s", parameters
 * appId=1 and method=M, content {} give MD5("sappId1methodM{}s").
 */
public class CheckSignUtil {

	public static boolean checkSign(AopContext ctx) throws Exception {
		Map<String, Object> app = ((IAopAbilityControlSV) ServiceFactory.getService(IAopAbilityControlSV.class)).getAppInfo(ctx.getAppId());
		Object sign = ctx.getRequestContent().get("sign");
		return app != null && sign != null && sign(ctx.getRequestContent(), contentApart(ctx), (String) app.get("APP_SECRET")).equals(sign);
	}

	private static String contentApart(AopContext ctx) {
		return ctx.getRequestContent().containsKey("content") ? null : ctx.getContent();
	}

	public static String sign(Map params, String content, String secret) throws Exception {
		StringBuilder text = new StringBuilder(secret);
		for (Map.Entry<Object, Object> param : new TreeMap<Object, Object>(params).entrySet()) {
			if (!"sign".equals(param.getKey())) {
				text.append(param.getKey()).append(param.getValue());
			}
		}
		text.append(content == null ? "" : content).append(secret);
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString();
	}
}
