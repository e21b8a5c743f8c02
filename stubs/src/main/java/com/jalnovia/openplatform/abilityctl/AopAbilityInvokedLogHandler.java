package com.jalnovia.openplatform.abilityctl;

import com.ai.appframe2.complex.datasource.Database;

import java.sql.SQLException;

/**
 * Stand-in for the ability platform's invoked-ability log: one row per request in
 * AOP_ABILITY_INVOKED_LOG, with its outcome (S or F) and the failure's message.
 */
public class AopAbilityInvokedLogHandler {

	public static void recordAbilityInvokedLog(AopContext ctx, Exception exception) {
		try {
			Database.update("INSERT INTO AOP_ABILITY_INVOKED_LOG (SESSION_ID, BUSI_SERIAL, APP_ID, METHOD, RESP_CODE, RESULT, ERROR_INFO, CREATE_DATE)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, SYSDATE)", ctx.getSessionId(), ctx.getBusiSerial(), ctx.getAppId(), ctx.getMethod(),
					ctx.getRespCode(), exception == null ? "S" : "F", exception == null ? null : String.valueOf(exception));
		} catch (SQLException e) {
			throw new IllegalStateException("recording the invoked log failed", e);
		}
	}
}
