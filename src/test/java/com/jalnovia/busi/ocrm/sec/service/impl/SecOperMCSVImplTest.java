/*
 * Reaches each operator service by its code through RequestEventHandler.received on an
 * EmbeddedChannel. The reply map is read back from the channel's outbound queue. call turns
 * name/value pairs into the business map, and info digs the RESULT_INFO map out of a successful
 * reply. Refusals come back as maps holding ExceptionResponse.ERROR_MESSAGE instead of RESULT. The
 * tests share one database: logins write log rows and count failures, and one test inserts an
 * operator. That is why failure counts are compared with a value read first.
 */
package com.jalnovia.busi.ocrm.sec.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.common.exception.ExceptionResponse;
import com.ai.aif.csf.common.request.executor.adapter.ExecutorAdapter;
import com.ai.aif.csf.protocol.socket.event.handler.RequestEventHandler;
import com.ai.aif.csf.protocol.socket.object.Request;
import com.ai.aif.csf.protocol.socket.object.RequestData;
import com.ai.appframe2.common.DataStructInterface;
import com.ai.appframe2.complex.datasource.Database;
import com.ai.appframe2.privilege.UserInfoInterface;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The operator services, each reached by its service code through the RPC server side, over the
 * organisation model rows of stubs-data.sql.
 */
public class SecOperMCSVImplTest {

	/**
	 * The handler is given a callback that fails the test with the message if the handler ever
	 * invokes it.
	 */
	private final RequestEventHandler handler = new RequestEventHandler((channel, message) -> {
		throw new AssertionError(message);
	});
	private final EmbeddedChannel channel = new EmbeddedChannel();

	/**
	 * params alternate name and value; an odd count throws ArrayIndexOutOfBoundsException.
	 * readOutbound yields null if the handler wrote nothing.
	 */
	private Map call(String code, Object... params) throws Exception {
		Map busi = new HashMap();
		for (int i = 0; i < params.length; i += 2) {
			busi.put(params[i], params[i + 1]);
		}
		handler.received(channel, new Request(new RequestData(code, new HashMap(), busi)));
		return (Map) channel.readOutbound();
	}

	private Map info(String code, Object... params) throws Exception {
		// Throws NullPointerException on an error reply, which has no RESULT; refusals therefore
		// go through call.
		return (Map) ((Map) call(code, params).get(ExecutorAdapter.RESULT)).get("RESULT_INFO");
	}

	private static Object errNum(long operatorId) throws Exception {
		Map row = Database.queryOne("select ERR_NUM from SEC_OP_LOGIN_ERR where OPERATOR_ID = ?", operatorId);
		// Null means the operator has no failure-count row yet.
		return row == null ? null : row.get("ERR_NUM");
	}

	@Test
	public void loginWithTheRightPasswordAnswersTheUserAndLogsTheLogin() throws Exception {
		Map out = info("CSF_SEC_OPERM_LOGIN_001", "OPER_CODE", "zhangsan", "PASSWORD", "secret1", "IP", "10.1.1.7", "MAC", "m1");
		assertEquals("SUCCESS", out.get("RESULT_CODE"));
		Map user = (Map) out.get("RESULT_CONTENT");
		// OPERATOR_ID comes back as a Long, so the expected value must be 1000L, not an int.
		assertEquals(1000L, user.get("OPERATOR_ID"));
		assertEquals("Zhang San", user.get("STAFF_NAME"));
		assertEquals("Xihu branch", user.get("ORGANIZE_NAME"));
		assertEquals("10.1.1.7", user.get("IP"));
		// Exactly one login-log row exists for this code and IP, so the login is logged once.
		assertEquals(1, Database.query("select * from SEC_LOGIN_LOG where STAFF_CODE = 'zhangsan' and IP = '10.1.1.7'").size());
		// A login must answer the same station and organization fields that LOGIN_002 reports for
		// that operator.
		assertSameWhereTheySignIn(user, info("CSF_SEC_OPERM_LOGIN_002", "OPER_ID", "1000"));
		Map lisi = (Map) info("CSF_SEC_OPERM_LOGIN_001", "OPER_CODE", "lisi", "PASSWORD", "secret2").get("RESULT_CONTENT");
		// An operator with no base station gets -1 as LOGIN_STATION_ID.
		assertEquals(-1L, lisi.get("LOGIN_STATION_ID"));
		assertSameWhereTheySignIn(lisi, info("CSF_SEC_OPERM_LOGIN_002", "OPER_ID", "1001"));
	}

	private static void assertSameWhereTheySignIn(Map login, Map user) {
		for (String key : new String[] { "LOGIN_STATION_ID", "LOGIN_STATION_KEY", "LOGIN_STATION_NAME", "DEFAULT_ORG_ID",
				"KNOWLEDGE_ID", "IS_PROVINCE_CODE", "DISTRICT_ID", "COUNTY_ID", "DISTRICT_NAME", "TAX_CODE", "ORG_CODE", "ORG_SHORT_NAME" }) {
			// The message is the key, the expected value comes from the LOGIN_002 answer, and the
			// actual value from the login.
			assertEquals(key, user.get(key), login.get(key));
		}
	}

	@Test
	public void failedLoginsAreCountedAndABlankCodeIsRefused() throws Exception {
		// The count is read first because other logins may already have counted failures; before
		// must be non-null for the unboxing below.
		Object before = errNum(1001);
		Map out = info("CSF_SEC_OPERM_LOGIN_001", "OPER_CODE", "lisi", "PASSWORD", "wrong");
		assertEquals("FAILED", out.get("RESULT_CODE"));
		assertEquals("Wrong operator code or password.", out.get("RESULT_MSG"));
		// A wrong password adds exactly one to the operator's ERR_NUM.
		assertEquals((Integer) before + 1, errNum(1001));
		assertNull(errNum(1002));
		assertEquals("No staff found for the operator.",
				info("CSF_SEC_OPERM_LOGIN_001", "OPER_CODE", "nostaff", "PASSWORD", "secret3").get("RESULT_MSG"));
		// A login refused for lack of staff also counts as a failure: the operator with no row
		// before now has a count of 1.
		assertEquals(1, errNum(1002));
		// A code made only of a space counts as blank and is refused with an error message instead
		// of a result.
		String refused = (String) call("CSF_SEC_OPERM_LOGIN_001", "OPER_CODE", " ").get(ExceptionResponse.ERROR_MESSAGE);
		assertTrue(refused, refused.contains("入参OPER_CODE不能为空"));
	}

	@Test
	public void userOfAnOperatorHasItsBaseStationOrganizeDistrictAndStaff() throws Exception {
		Map user = info("CSF_SEC_OPERM_LOGIN_002", "OPER_ID", "1000");
		assertEquals(500L, user.get("LOGIN_STATION_ID"));
		assertEquals(900L, user.get("LOGIN_STATION_KEY"));
		assertEquals(7001L, user.get("KNOWLEDGE_ID"));
		// The province flag is a Boolean, not a code string.
		assertEquals(Boolean.FALSE, user.get("IS_PROVINCE_CODE"));
		assertEquals("57101", user.get("DISTRICT_ID"));
		assertEquals("Xihu", user.get("DISTRICT_NAME"));
		assertEquals("HZ-XH", user.get("ORG_CODE"));
		assertEquals("13800000001", user.get("BILL_ID"));
		assertEquals("TX001", user.get("TAX_CODE"));
	}

	@Test
	public void userWithoutBaseStationTakesTheStaffsOrganizeAndWithoutStaffIsRefused() throws Exception {
		Map user = info("CSF_SEC_OPERM_LOGIN_002", "OPER_ID", "1001");
		assertEquals(-1L, user.get("LOGIN_STATION_ID"));
		// Without a base station, ORGANIZE_ID is taken from the staff's organization.
		assertEquals(1L, user.get("ORGANIZE_ID"));
		assertEquals(Boolean.TRUE, user.get("IS_PROVINCE_CODE"));
		// TAX_CODE is absent as a key, not present with a null value.
		assertFalse(user.containsKey("TAX_CODE"));
		String refused = (String) call("CSF_SEC_OPERM_LOGIN_002", "OPER_ID", "1002").get(ExceptionResponse.ERROR_MESSAGE);
		assertTrue(refused, refused.contains("No staff found for the operator."));
	}

	@Test
	public void operatorWhoseStationsOrganizeIsGoneSignsInWithoutOrganizeFields() throws Exception {
		// Station 501 points to organization 99, which the remaining assertions treat as having no
		// organization row.
		Database.update("INSERT INTO SEC_STATION VALUES (?, ?, ?)", 501, "Closed desk", 99);
		// The database stores the password as the hex of its SHA-256 hash, so the login below can
		// use the plain password.
		Database.update("INSERT INTO SEC_OPERATOR VALUES (?, ?, RAWTOHEX(HASH('SHA-256', ?)), ?, NULL, 1)", 1003, "orphan", "secret4", 100);
		Database.update("INSERT INTO SEC_OP_STATION VALUES (?, ?, ?, 1)", 901, 1003, 501);
		Map user = info("CSF_SEC_OPERM_LOGIN_002", "OPER_ID", "1003");
		// DEFAULT_ORG_ID still comes from the station, but the organization's own fields such as
		// ORG_CODE are left out.
		assertEquals(99L, user.get("DEFAULT_ORG_ID"));
		assertFalse(user.containsKey("ORG_CODE"));
		Map login = info("CSF_SEC_OPERM_LOGIN_001", "OPER_CODE", "orphan", "PASSWORD", "secret4");
		assertEquals("SUCCESS", login.get("RESULT_CODE"));
		assertSameWhereTheySignIn((Map) login.get("RESULT_CONTENT"), user);
	}

	@Test
	public void operatorByIdIdByCodeAndCodeById() throws Exception {
		assertEquals("Zhang San", info("CSF_SEC_OPERM_SOQUERY_001", "OPERATER_ID", "1000").get("STAFF_NAME"));
		assertEquals(1001L, info("CSF_SEC_OPERM_OPIDQQUERY_001", "APPROVE_CODE", "lisi").get("OPER_ID"));
		assertEquals("lisi", info("CSF_SEC_OPERM_OPIDQQUERY_002", "OPER_ID", "1001").get("CODE"));
		// An unknown code gives OPER_ID 0, and an unknown id gives an empty CODE, not an error.
		assertEquals(0L, info("CSF_SEC_OPERM_OPIDQQUERY_001", "APPROVE_CODE", "nobody").get("OPER_ID"));
		assertEquals("", info("CSF_SEC_OPERM_OPIDQQUERY_002", "OPER_ID", "99").get("CODE"));
	}

	@Test
	public void operatorsWhoseCodeMatchesAtMostTwenty() throws Exception {
		// The search code is trimmed and matched as a substring: " si " becomes si and finds one
		// operator.
		List<Map> found = (List) info("CSF_SEC_OPERM_OPERATORQUERY_001", "OP_CODE", " si ").get("OPERATORS");
		assertEquals(1, found.size());
		assertEquals("lisi", found.get(0).get("CODE"));
		// The list is capped at twenty; this needs at least twenty operators whose code contains
		// batch.
		assertEquals(20, ((List) info("CSF_SEC_OPERM_OPERATORQUERY_001", "OP_CODE", "batch").get("OPERATORS")).size());
		// No match gives a null list rather than an empty one.
		assertNull(info("CSF_SEC_OPERM_OPERATORQUERY_001", "OP_CODE", "zz").get("OPERATORS"));
	}

	@Test
	public void childGroupsOfAGroupAndABlankGroupRefused() throws Exception {
		List<Map> groups = (List) info("CSF_SEC_OPERM_AUDITGROUPQUERY_001", "GROUP_ID", "1").get("GROUPS");
		// Children of group 1 come back in this order: 2, then 3.
		assertEquals(Arrays.asList(2L, 3L), Arrays.asList(groups.get(0).get("GROUP_ID"), groups.get(1).get("GROUP_ID")));
		assertNull(info("CSF_SEC_OPERM_AUDITGROUPQUERY_001", "GROUP_ID", "4").get("GROUPS"));
		// Calling with no parameters at all leaves GROUP_ID missing, which is refused.
		String refused = (String) call("CSF_SEC_OPERM_AUDITGROUPQUERY_001").get(ExceptionResponse.ERROR_MESSAGE);
		assertTrue(refused, refused.contains("入参GROUP_ID不能为空"));
	}

	@Test
	public void staffOfAnOperatorAndUserInfoSetOnTheSession() throws Exception {
		Map result = (Map) call("getStaffByOperatorId", "OPERATOR_ID", "1000").get(ExecutorAdapter.RESULT);
		DataStructInterface staff = (DataStructInterface) result.get("RESULT_INFO");
		assertEquals("Zhang San", staff.getProperties().get("STAFF_NAME"));
		// The Log4x-Context entry travels with the business parameters.
		Map response = call("getUserInfo", "OP_ID", "1001", "ORG_ID", "2", "Log4x-Context", "t7:3");
		UserInfoInterface user = (UserInfoInterface) ((Map) response.get(ExecutorAdapter.RESULT)).get("USER_INFO");
		assertEquals("lisi", user.getCode());
		assertEquals(2, user.getOrgId());
		// The same user object is also returned under ExecutorAdapter.USER_INFO in the reply.
		assertEquals(user, response.get(ExecutorAdapter.USER_INFO));
	}
}
