package com.jalnovia.openplatform.stat;

import com.ai.appframe2.complex.datasource.Database;
import com.jalnovia.openplatform.abilityctl.AopContext;

/**
 * Stand-in for the ability platform's statistics sender: one row per request (or callback) in
 * AOP_STAT_DATA with its app, ability, response code, outcome and dates.
 */
public class AopStatDataHandler {

	public static void sendStatData(AopContext ctx, Exception exception) throws Exception {
		Database.update("INSERT INTO AOP_STAT_DATA (SESSION_ID, APP_ID, METHOD, RESP_CODE, SUCCESS, PROCESS_DATE, DONE_DATE)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", ctx.getSessionId(), ctx.getAppId(), ctx.getMethod(), ctx.getRespCode(),
				exception == null ? "Y" : "N", ctx.getProcessDate(), ctx.getDoneDate());
	}
}
