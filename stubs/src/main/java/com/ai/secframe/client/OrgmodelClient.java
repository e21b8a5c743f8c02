package com.ai.secframe.client;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.appframe2.privilege.LoginException;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.secframe.common.OrgModelConstants;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.extend.ivalues.IQBOSecOperatorValue;
import com.ai.secframe.orgmodel.dao.impl.SecOperatorDAOImpl;
import com.ai.secframe.orgmodel.ivalues.IBOSecOperatorValue;
import com.ai.secframe.orgmodel.ivalues.IBOSecStaffValue;
import com.ai.secframe.orgmodel.ivalues.IQBOSecOrgStaffOperValue;
import com.ai.secframe.orgmodel.service.interfaces.ISecOperatorSV;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the organisation model's client: reads operators, staff, knowledge relations and
 * builds an operator's user from the organisation model tables.
 */
public class OrgmodelClient {

	private static ISecOperatorSV operators() {
		return (ISecOperatorSV) ServiceFactory.getService(ISecOperatorSV.class);
	}

	public static IBOSecOperatorValue getOperatorByCode(String code) throws Exception {
		return operators().getOperatorByCode(code);
	}

	public static IBOSecOperatorValue getOperatorById(long operatorId) throws Exception {
		return operators().getOperatorById(operatorId);
	}

	/**
	 * Operators that meet the condition as given, its :NAME markers bound from the parameters.
	 */
	public static IBOSecOperatorValue[] getOperatorsByCond(String condition, Map parameters) throws Exception {
		return operators().getOperatorsByCond(condition, parameters);
	}

	private static Map<String, Object> operStaffOrg(long operatorId) throws Exception {
		return Database.queryOne(SecOperatorDAOImpl.OPER_STAFF_ORG + "o.OPERATOR_ID = ?", operatorId);
	}

	public static IQBOSecOperatorValue getQboSecOperatorByOperId(long operatorId) throws Exception {
		return SecRowBean.of(IQBOSecOperatorValue.class, operStaffOrg(operatorId));
	}

	public static IBOSecStaffValue getStaffByOperatorId(long operatorId) throws Exception {
		return SecRowBean.of(IBOSecStaffValue.class, Database.queryOne(
				"select s.* from SEC_STAFF s join SEC_OPERATOR o on o.STAFF_ID = s.STAFF_ID where o.OPERATOR_ID = ?", operatorId));
	}

	/**
	 * The knowledge ids related to the station, in ascending order.
	 */
	public static Long[] getKnowledgeRelValuesByStationId(long stationId) throws Exception {
		List<Map<String, Object>> rows = Database.query(
				"select KNOWLEDGE_ID from SEC_STATION_KNOWLEDGE_REL where STATION_ID = ? order by KNOWLEDGE_ID", stationId);
		Long[] ids = new Long[rows.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ((Number) rows.get(i).get("KNOWLEDGE_ID")).longValue();
		}
		return ids;
	}

	/**
	 * The user of the operator: its id and code, its staff's name and ids, the staff's organize.
	 *
	 * @throws LoginException when the operator has no staff
	 */
	public static UserInfoInterface setUserInfo(long operatorId) throws Exception {
		IQBOSecOrgStaffOperValue staff = SecRowBean.of(IQBOSecOrgStaffOperValue.class, operStaffOrg(operatorId));
		if (staff == null) {
			throw new LoginException(AppframeLocaleFactory.getResource(OrgModelConstants.RESOURCE_BUNDLE, "sec.secloginsvimpl.nostaff"));
		}
		UserInfoInterface user = UserManagerFactory.getUserManager().getBlankUserInfo();
		user.set("ID", staff.getOperatorId());
		user.setCode(staff.getCode());
		user.set("NAME", staff.getStaffName());
		user.setOrgId(staff.getOrganizeId());
		user.set("ORG_NAME", staff.getOrganizeName());
		user.set("STAFF_ID", staff.getStaffId());
		user.set("BILL_ID", staff.getBillId());
		return user;
	}
}
