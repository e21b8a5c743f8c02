package com.jalnovia.openplatform.stat;

import com.ai.appframe2.complex.datasource.Database;

import java.util.Date;

/**
 * Stand-in for the ability platform's invocation statistics: one counter row per service and day in
 * AOP_STAT_SRV_INVOKED.
 */
public class AopStatInvokedLog {

	public static void countSrvInvokedTimes(long serviceId, Date date) throws Exception {
		Database.update("MERGE INTO AOP_STAT_SRV_INVOKED T USING (SELECT CAST(? AS NUMBER(12)) SERVICE_ID, CAST(? AS DATE) STAT_DATE FROM DUAL) S"
				+ " ON (T.SERVICE_ID = S.SERVICE_ID AND T.STAT_DATE = S.STAT_DATE)"
				+ " WHEN MATCHED THEN UPDATE SET T.INVOKED_TIMES = T.INVOKED_TIMES + 1"
				+ " WHEN NOT MATCHED THEN INSERT (SERVICE_ID, STAT_DATE, INVOKED_TIMES) VALUES (S.SERVICE_ID, S.STAT_DATE, 1)",
				serviceId, new java.sql.Timestamp(date.getTime()));
	}
}
