package com.ai.secframe.client;

import com.ai.appframe2.complex.datasource.Database;
import com.ai.appframe2.privilege.LoginException;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.privilege.UserManagerFactory;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.secframe.common.OrgModelConstants;
import com.ai.secframe.common.bo.SecRowBean;
import com.ai.secframe.common.util.SecframePropertisInfo;
import com.ai.secframe.extend.ivalues.IQBOSecOperatorValue;
import com.ai.secframe.orgmodel.bussiness.interfaces.IDistrict;
import com.ai.secframe.orgmodel.dao.impl.SecOperatorDAOImpl;
import com.ai.secframe.orgmodel.dao.interfaces.ISecOpStationDAO;
import com.ai.secframe.orgmodel.ivalues.IBOSecOperatorValue;
import com.ai.secframe.orgmodel.ivalues.IBOSecOrganizeValue;
import com.ai.secframe.orgmodel.ivalues.IBOSecStationValue;
import com.ai.secframe.orgmodel.ivalues.IBOSecStaffValue;
import com.ai.secframe.orgmodel.ivalues.IDistrictValue;
import com.ai.secframe.orgmodel.ivalues.IQBOSecOrgStaffOperValue;
import com.ai.secframe.orgmodel.service.interfaces.ISecOpStationSV;
import com.ai.secframe.orgmodel.service.interfaces.ISecOperatorSV;
import com.ai.secframe.orgmodel.service.interfaces.ISecOrganizeSV;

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
	 * The user of the operator: its id and code, its staff's name and ids, the staff's organize, and
	 * where it signs in: its base station (-1 without one), the default organize (the station's, else
	 * the staff's), the station's first knowledge id, the province flag, the default organize's
	 * district and county, codes and short name (where that organize exists), and the operator's tax code.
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
		IBOSecStationValue station = ((ISecOpStationDAO) ServiceFactory.getService(ISecOpStationDAO.class)).getBaseStationByOperId(operatorId);
		long organizeId = staff.getOrganizeId();
		Long[] knowledgeIds = {};
		user.set("LOGIN_STATION_ID", -1L);
		user.set("LOGIN_STATION_KEY", -1L);
		if (station != null) {
			organizeId = station.getOrganizeId();
			knowledgeIds = getKnowledgeRelValuesByStationId(station.getStationId());
			user.set("LOGIN_STATION_ID", station.getStationId());
			user.set("LOGIN_STATION_KEY", ((ISecOpStationSV) ServiceFactory.getService(ISecOpStationSV.class))
					.getOpStationByOpIdAndStationId(operatorId, station.getStationId()).getOpStationId());
			user.set("LOGIN_STATION_NAME", station.getName());
		}
		user.set("DEFAULT_ORG_ID", organizeId);
		user.set("KNOWLEDGE_ID", knowledgeIds.length > 0 ? knowledgeIds[0] : -1L);
		user.set(OrgModelConstants.IS_PROVINCE_CODE, organizeId == OrgModelConstants.PROVINCE_ORG_ID);
		IBOSecOrganizeValue organize = ((ISecOrganizeSV) ServiceFactory.getService(ISecOrganizeSV.class)).getSecOrganizeById(organizeId);
		user.set("TAX_CODE", staff.getProperties().get("TAX_CODE"));
		if (organize != null) {
			IDistrict districts = (IDistrict) Class.forName(SecframePropertisInfo.ORG_DISTRICT_IMPL).newInstance();
			IDistrictValue county = districts.getDistrictByDistrictId(organize.getCountyId());
			if (districts.getDistrictByDistrictId(Long.valueOf(organize.getDistrictId())) != null && county != null) {
				user.set("DISTRICT_ID", String.valueOf(organize.getCountyId()));
				user.set("DISTRICT_NAME", county.getDistrictName());
				user.set("COUNTY_ID", county.getRegionId());
			}
			user.set("ORG_CODE", organize.getCode());
			user.set("ORG_SHORT_NAME", organize.getShortName());
		}
		return user;
	}
}
