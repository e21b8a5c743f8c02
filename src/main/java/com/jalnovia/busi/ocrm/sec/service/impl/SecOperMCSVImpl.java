/*
 * Serves operator lookups, operator login and session setup for the security org-model framework,
 * each reached through a public method that takes and returns a loosely typed Map. Most methods
 * return their payload under the key RESULT_INFO; getUserInfo returns it under USER_INFO instead.
 * Login takes this path: find the operator by code, call the login service, flatten the returned
 * user into a map, and write a login log. On any failure it instead raises the operator's stored
 * error count and reports FAILED rather than throwing. getUserInfo first stores the user through
 * SessionManager and only then resets the Log4x trace context. No mutable state is kept between
 * calls apart from the static logger.
 */
package com.jalnovia.busi.ocrm.sec.service.impl;

import com.ai.aif.log4x.Log4xManager;
import com.ai.appframe2.common.SessionManager;
import com.ai.appframe2.privilege.LoginException;
import com.ai.appframe2.privilege.UserInfoInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.util.locale.AppframeLocaleFactory;
import com.ai.bce.util.BceSVUtil;
import com.ai.secframe.client.OrgmodelClient;
import com.ai.secframe.common.OrgModelConstants;
import com.ai.secframe.common.bo.BOSecLoginLogBean;
import com.ai.secframe.common.ivalues.IBOSecLoginLogValue;
import com.ai.secframe.common.service.interfaces.ISecLoginLogSV;
import com.ai.secframe.common.service.interfaces.ISecLoginSV;
import com.ai.secframe.common.util.SecframePropertisInfo;
import com.ai.secframe.extend.ivalues.IQBOSecOperatorValue;
import com.ai.secframe.orgmodel.bo.BOSecOpLoginErrBean;
import com.ai.secframe.orgmodel.bussiness.interfaces.IDistrict;
import com.ai.secframe.orgmodel.dao.interfaces.ISecGroupDAO;
import com.ai.secframe.orgmodel.dao.interfaces.ISecOpStationDAO;
import com.ai.secframe.orgmodel.dao.interfaces.ISecOperatorDAO;
import com.ai.secframe.orgmodel.ivalues.IBOSecGroupValue;
import com.ai.secframe.orgmodel.ivalues.IBOSecOpLoginErrValue;
import com.ai.secframe.orgmodel.ivalues.IBOSecOperatorValue;
import com.ai.secframe.orgmodel.ivalues.IBOSecOrganizeValue;
import com.ai.secframe.orgmodel.ivalues.IBOSecStaffValue;
import com.ai.secframe.orgmodel.ivalues.IBOSecStationValue;
import com.ai.secframe.orgmodel.ivalues.IDistrictValue;
import com.ai.secframe.orgmodel.ivalues.IQBOSecOrgStaffOperValue;
import com.ai.secframe.orgmodel.service.interfaces.ISecOpLoginErrSV;
import com.ai.secframe.orgmodel.service.interfaces.ISecOpStationSV;
import com.ai.secframe.orgmodel.service.interfaces.ISecOperatorSV;
import com.ai.secframe.orgmodel.service.interfaces.ISecOrganizeSV;
import com.alibaba.fastjson.JSON;
import com.jalnovia.busi.ocrm.sec.service.interfaces.ISecOperMCSV;
import com.jalnovia.utils.common.DataUtil;
import com.jalnovia.utils.common.DateUtil;
import com.jalnovia.utils.common.MapUtil;
import com.jalnovia.utils.common.exception.BusiExceptionUtils;
import com.jalnovia.utils.common.exception.LogLevel;
import com.jalnovia.utils.common.exception.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance fields, so one instance can serve any number of calls; every call fetches its
 * services from ServiceFactory or BceSVUtil on the spot.
 */
public class SecOperMCSVImpl implements ISecOperMCSV
{

    @Override
    public Map CSF_SEC_OPERM_SOQUERY_001(Map param) throws Exception
    {
        // Stays null when param is null or has no OPERATER_ID key, and in that case null is what
        // gets handed to DataUtil.parseToMap.
        IQBOSecOperatorValue operater = null;
        if (param != null && param.containsKey("OPERATER_ID"))
        {
            String managerid = MapUtil.getString(param, "OPERATER_ID");
            // A value that is not numeric makes Long.parseLong throw NumberFormatException, which
            // reaches the caller unchanged.
            operater = OrgmodelClient.getQboSecOperatorByOperId(Long.parseLong(managerid));
        }
        Map retMap = new HashMap();
        retMap.put("RESULT_INFO", DataUtil.parseToMap(operater));
        return retMap;
    }
    
    private static transient Log log = LogFactory.getLog (SecOperMCSVImpl.class); 

    /** 
     * TD登录服务
     * @param param   参数：
     * @return 
     * @throws Exception 
    */
    @Override
    public Map CSF_SEC_OPERM_LOGIN_001(Map param) throws Exception {
        //参数解析
        String operCode = MapUtils.getString(param, "OPER_CODE"); //工号
        // Runs before the try block, so an exception raised by this check skips the error counting
        // and FAILED reply below.
        if(StringUtils.isBlank(operCode)) {
            BusiExceptionUtils.throwOrderCommonException("入参OPER_CODE不能为空。");
        }
        String ip = MapUtils.getString(param, "IP"); //登录IP
        String mac = MapUtils.getString(param, "MAC"); //ip的mac地址
        String password = MapUtils.getString(param, "PASSWORD"); //密码
        // These five inputs are never read from param; loginIn always receives null for the three
        // strings and 0 for the channel and time.
        String sessionId  = null;
        String windowsLoginName = null;
        String computorName = null; 
        long channelId = 0;
        int curTime = 0; 
        //空间，供执行过程和返回结果使用
        Map output = new HashMap();
        String operatorId = "";
        // Set up before the try so the catch block can use it; it stays 0 if the operator lookup
        // fails before it is assigned, and the failure is then counted against operator id 0.
        long operId = 0;
        //日志中不输出密码
        Map logParam = new HashMap();
        // The debug lines at start and end are built from this copy, so the password never appears
        // in the log, and the caller's param map itself is left as it was.
        if (param != null) {
            logParam.putAll(param);
            logParam.remove("PASSWORD");
        }
        long startTime = System.currentTimeMillis();
        try {
            log.debug("Start Login for "+JSON.toJSONString(logParam) + " at "+startTime);
            //调用登陆接口
            ISecOperatorSV secOperatorSV = (ISecOperatorSV)ServiceFactory.getService(ISecOperatorSV.class);
            IBOSecOperatorValue secOperatorValue = secOperatorSV.getOperatorByCode(operCode);
            // If getOperatorByCode returns null, this line throws NullPointerException; the catch
            // below handles it like a wrong password.
            operId = secOperatorValue.getOperatorId();
            
            ISecLoginSV secLoginSV = (ISecLoginSV)ServiceFactory.getService(ISecLoginSV.class);
            // Any rejection here, such as a bad password, arrives as an exception and is turned
            // into a FAILED reply by the catch below.
            UserInfoInterface user = secLoginSV.loginIn(operCode, password, curTime, channelId,
                    mac, ip, sessionId, windowsLoginName, computorName);
            
            Map userMap = this.transUserToMap(user);
            // String.valueOf turns a missing value into the text "null" rather than failing; the
            // value itself comes from user.getID() in transUserToMap.
            operatorId = String.valueOf(userMap.get("OPERATOR_ID"));
            //记录登录日志
            saveStaffLoginLog(operatorId, operCode, ip, mac);
            
            //记录TD的登陆日志
            saveSecLog(user.getID(),user.getOrgId(),user.getName(),ip,mac,
            		1,"","成功登陆系统");
            // SUCCESS is set only after both log writes; if saveStaffLoginLog throws, a login that
            // loginIn accepted is still reported as FAILED and counted as an error.
            output.put("RESULT_CODE","SUCCESS");
            output.put("RESULT_CONTENT",userMap);
            output.put("RESULT_MSG", "登录成功");
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error(e.getMessage(), e);
            }
            // The nested try ensures that a failure while counting the error still produces a
            // FAILED reply; in that case the message comes from the second exception.
            try {
                //记录登录异常到登录错误次数
                saveStaffLoginLogError(operId);
                output.put("RESULT_CODE","FAILED");
                //记录TD的登陆错误日志
                saveSecLog(operId,0,"",ip,mac,
                        3,"",e.getMessage());
                output.put("RESULT_CONTENT",new HashMap());
                output.put("RESULT_MSG", e.getMessage());
            } catch (Exception e1) {
                //记录日志
                if (log.isErrorEnabled()) {
                    log.error(e1.getMessage(), e1);
                }
                // Rewrites all three keys, because the first attempt may have stopped after
                // setting only RESULT_CODE.
                output.put("RESULT_CODE","FAILED");
                output.put("RESULT_CONTENT",new HashMap());
                output.put("RESULT_MSG", e1.getMessage());
            }
      } finally {
          // Runs on both paths and logs output exactly as it ended up, which makes it useful for
          // seeing what a caller actually got back.
          log.debug("End Login for "+JSON.toJSONString(logParam) + " at "+System.currentTimeMillis()+" Return Value is "+JSON.toJSONString(output));
      }
        // Login failures never throw from here, so callers have to read RESULT_CODE inside
        // RESULT_INFO to tell success from failure.
        Map retMap = new HashMap();
        retMap.put("RESULT_INFO", output); 
        return retMap;
    }

    @Override
    public Map CSF_SEC_OPERM_LOGIN_002(Map param) throws Exception
    {
        String operatorId = MapUtils.getString(param, "OPER_ID"); //工号
        if(StringUtils.isBlank(operatorId)) {
            BusiExceptionUtils.throwOrderCommonException("入参OPER_ID不能为空。");
        }
        Map user = new HashMap();
        ISecOperatorSV secOperatorSV = (ISecOperatorSV)ServiceFactory.getService(ISecOperatorSV.class);
        // A non-numeric OPER_ID throws NumberFormatException, and an unknown id leads to a
        // NullPointerException at getCode on the next line.
        IBOSecOperatorValue operatorValue = secOperatorSV.getOperatorById(Long.valueOf(operatorId));
        ISecOperatorDAO operDao = (ISecOperatorDAO)ServiceFactory.getService(ISecOperatorDAO.class);
        // The staff-and-organization view is looked up by operator code, which is why the operator
        // record has to be fetched first.
        IQBOSecOrgStaffOperValue orgStaffOperValue = operDao.getOperQBOByCode(operatorValue.getCode());
        if (orgStaffOperValue == null)
        {
            // An operator with no linked staff record is rejected with a localized LoginException
            // instead of returning partial data.
            throw new LoginException(AppframeLocaleFactory.getResource("i18n.orgmodel_resource", "sec.secloginsvimpl.nostaff"));
        }
        
        //设置默认登陆的reclaim_stationKey
        ISecOpStationDAO opStationDAO = (ISecOpStationDAO) ServiceFactory.getService(ISecOpStationDAO.class);
        IBOSecStationValue baseStationValue = opStationDAO.getBaseStationByOperId(Long.valueOf(operatorId));
        ISecOpStationSV opStationService = (ISecOpStationSV)ServiceFactory.getService(ISecOpStationSV.class);
        // Both branches below overwrite this value, so -1 is never the final organization id.
        long districtOrganizeId = -1;
        if (baseStationValue != null)
        {
            // The operator id passed here comes from the staff view, not from the parsed input; a
            // null result from getOpStationByOpIdAndStationId would throw NullPointerException.
            long opStationId = opStationService.getOpStationByOpIdAndStationId(orgStaffOperValue.getOperatorId(), baseStationValue.getStationId()).getOpStationId();
            user.put("LOGIN_STATION_ID", baseStationValue.getStationId());
            user.put("LOGIN_STATION_KEY", opStationId);
            user.put("LOGIN_STATION_NAME", baseStationValue.getName());
            
            districtOrganizeId = baseStationValue.getOrganizeId();
            user.put("DEFAULT_ORG_ID", districtOrganizeId);
            
            // Only the first knowledge id is kept; with none, KNOWLEDGE_ID is -1, the same value
            // the no-station branch uses.
            Long[] knowledgeIds = OrgmodelClient.getKnowledgeRelValuesByStationId(baseStationValue.getStationId());
            if (knowledgeIds.length > 0)
            {
                user.put("KNOWLEDGE_ID", knowledgeIds[0]);
            }
            else
            {
                user.put("KNOWLEDGE_ID", -1L);
            }
        }
        else
        {
            // Without a base station, the station fields are -1 and the default organization is
            // taken from the staff view instead of from a station.
            user.put("LOGIN_STATION_ID", -1L);
            user.put("LOGIN_STATION_KEY", -1L);
            
            districtOrganizeId = orgStaffOperValue.getOrganizeId();
            user.put("DEFAULT_ORG_ID", districtOrganizeId);
            
            user.put("KNOWLEDGE_ID", -1L);
        }

        // IS_PROVINCE_CODE is true only when the chosen organization id equals
        // OrgModelConstants.PROVINCE_ORG_ID.
        if (districtOrganizeId == OrgModelConstants.PROVINCE_ORG_ID)
        {
            user.put(OrgModelConstants.IS_PROVINCE_CODE, Boolean.TRUE);
        }
        else
        {
            user.put(OrgModelConstants.IS_PROVINCE_CODE, Boolean.FALSE);
        }

        ISecOrganizeSV organizeSV = (ISecOrganizeSV) ServiceFactory.getService(ISecOrganizeSV.class);
        IBOSecOrganizeValue districtOrgBean = organizeSV.getSecOrganizeById(districtOrganizeId);
        if (districtOrgBean != null)
        {
            // The district implementation is created by reflection from a configured class name on
            // every call; it needs a public no-argument constructor, and reflection errors
            // propagate to the caller.
            IDistrict districtService = (IDistrict)Class.forName(SecframePropertisInfo.ORG_DISTRICT_IMPL).newInstance();
            IDistrictValue regionBean = districtService.getDistrictByDistrictId(new Long(districtOrgBean.getDistrictId()));
            IDistrictValue countyBean = districtService.getDistrictByDistrictId(districtOrgBean.getCountyId());
            
            // The district fields are written only when both the region and the county lookups
            // succeed; DISTRICT_ID holds the county id and COUNTY_ID holds the county's region id.
            if (regionBean != null && countyBean != null)
            {
                user.put("DISTRICT_ID", String.valueOf(districtOrgBean.getCountyId()));
                user.put("DISTRICT_NAME", countyBean != null ? countyBean.getDistrictName() : "");
                user.put("COUNTY_ID", countyBean != null ? countyBean.getRegionId() : "0");
                user.put("COUNTY_NAME", countyBean.getDistrictName());
                user.put("REGION_ID", regionBean.getRegionId());
            }
        }
        
        // Runs unconditionally, so REGION_ID is always "000" in the result, replacing any value
        // set inside the district block.
        user.put("REGION_ID", "000");
        
        user.put("BILL_ID", orgStaffOperValue.getBillId());
        user.put("STAFF_NAME", orgStaffOperValue.getStaffName());
        user.put("STAFF_TYPE", orgStaffOperValue.getStaffType());
        // Holds the same id as DEFAULT_ORG_ID: the base station's organization, or else the staff
        // view's.
        user.put("ORGANIZE_ID", districtOrganizeId);
        
        if (districtOrgBean != null)
        {
            user.put("ORG_CODE", districtOrgBean.getCode());
            user.put("ORGANIZE_NAME", districtOrgBean.getOrganizeName());
        }

        if(operatorValue.getTaxCode() != null)
        {
            user.put("TAX_CODE", operatorValue.getTaxCode());
        }

        // Re-puts ORG_CODE only when it is non-null; the earlier put may have stored null.
        if(districtOrgBean != null && districtOrgBean.getCode() != null)
        {
            user.put("ORG_CODE", districtOrgBean.getCode());
        }
        String orgShortName = districtOrgBean != null ? districtOrgBean.getShortName() : null;
        if(orgShortName != null)
        {
            user.put("ORG_SHORT_NAME", orgShortName);
        }

        user.put("STAFF_ID", orgStaffOperValue.getStaffId());
        user.put("OPERATOR_CODE", orgStaffOperValue.getCode());
        // Stored as the caller's original string, while the other ids in this map are numbers.
        user.put("OPERATOR_ID", operatorId);
        // Unlike the other query methods, RESULT_CODE and RESULT_MSG sit beside RESULT_INFO in the
        // outer map.
        Map retMap = new HashMap();
        retMap.put("RESULT_INFO", user); 
        retMap.put("RESULT_CODE", "SUCCESS");
        retMap.put("RESULT_MSG", "查询成功");
        return retMap;
    }

    @Override
    public Map CSF_SEC_OPERM_OPIDQQUERY_001(Map param) throws Exception
    {
        String approveCode = MapUtil.getString(param, "APPROVE_CODE");
        IBOSecOperatorValue iboSecOperatorValue = OrgmodelClient.getOperatorByCode(approveCode);
        // An unknown approval code leaves OPER_ID at 0 instead of raising an error.
        long operId = 0;
        if(iboSecOperatorValue != null){
            operId = iboSecOperatorValue.getOperatorId();
        }
        Map resultMap = new HashMap();
        resultMap.put("OPER_ID", operId);
        Map retMap = new HashMap();
        retMap.put("RESULT_INFO", resultMap); 
        return retMap;
    }

    /**
     * 将用户的转换成map对象
     * @throws Exception 
     */
    private Map transUserToMap(UserInfoInterface user) throws Exception {
        // Builds the login reply from attributes on the logged-in user; STAFF_TYPE is always empty
        // here, and each key copies whatever user.get returns for it.
        Map value = new HashMap();
        value.put("LOGIN_STATION_ID", user.get("LOGIN_STATION_ID")); //重要
        value.put("LOGIN_STATION_KEY", user.get("LOGIN_STATION_KEY"));
        value.put("LOGIN_STATION_NAME", user.get("LOGIN_STATION_NAME"));
        value.put("DEFAULT_ORG_ID", user.get("DEFAULT_ORG_ID")); //重要
        value.put("KNOWLEDGE_ID", user.get("KNOWLEDGE_ID"));//重要
        value.put("IS_PROVINCE_CODE", user.get("IS_PROVINCE_CODE"));//重要
        value.put("DISTRICT_ID", user.get("DISTRICT_ID"));//重要
        value.put("COUNTY_ID", user.get("COUNTY_ID"));//重要
        value.put("DISTRICT_NAME", user.get("DISTRICT_NAME"));//重要
        value.put("STAFF_ID", user.get("STAFF_ID"));//重要
        value.put("BILL_ID", user.get("BILL_ID"));//重要
        value.put("STAFF_NAME", user.getName());//重要
        value.put("STAFF_TYPE", "");//重要
        value.put("OPERATOR_CODE", user.getCode()); //重要
        value.put("ORGANIZE_ID", user.getOrgId());//重要
        value.put("ORGANIZE_NAME", user.getOrgName());//重要
        value.put("DOMAIN_ID", user.getDomainId());//重要
        value.put("TAX_CODE", user.get("TAX_CODE"));//重要
        value.put("ORG_CODE", user.get("ORG_CODE"));//重要
        value.put("ORG_SHORT_NAME", user.get("ORG_SHORT_NAME"));//重要
        value.put("OPERATOR_ID", user.getID()); //重要
        value.put("IP", user.getIP());
        return value;
    }

    /**
     * 记录员工登录日志
     * @param operatorId
     * @param operatorCode
     * @param ip
     * @param mac
     */
    private static void saveStaffLoginLog(String operatorId,
            String operatorCode, String ip, String mac) throws Exception{
        IBOSecLoginLogValue value = new BOSecLoginLogBean();
        ISecLoginLogSV secLoginLogFSV = (ISecLoginLogSV) ServiceFactory.getService(ISecLoginLogSV.class);
        // The session-id column of the log receives the operator id, and state 1 marks the entry
        // as a successful login.
        value.setSessionId(operatorId);
        value.setStaffCode(operatorCode);
        value.setIp(ip);
        value.setMac(mac);
        value.setLoginDate(DateUtil.getDefaultSysDateBySystem());
        value.setState(1);
        secLoginLogFSV.saveSecLoginLog(value);
    }

    /**
     * 记录TD的登陆 日志（当前不做任何记录，直接返回true）
     * @param opID
     * @param orgID
     * @param name
     * @param ip
     * @param mac
     * @param logType
     * @param soNbr
     * @param remarks
     * @return
     * @throws Exception
     */
    private static boolean saveSecLog(long opID, long orgID, String name, String ip,
            String mac, int logType, String soNbr, String remarks) throws Exception {
        // Ignores every argument, so both login paths call it only for a true result that neither
        // of them reads.
        boolean success = true;
        return success;
    }

    /**
     * 记录错误登录次数
     * @param operatorId
     */
    private void saveStaffLoginLogError(long operatorId) throws Exception{
        ISecOpLoginErrSV secOpLoginErrSV = (ISecOpLoginErrSV) ServiceFactory.getService(ISecOpLoginErrSV.class);
        // Keeps one error record per operator: an existing count is raised, for example from 2 to
        // 3, while a new record starts at 1 with both dates set to the current system time.
        IBOSecOpLoginErrValue secOpLoginErrValue = secOpLoginErrSV.getSecOpLoginErrValueByOperId(operatorId);
        if(secOpLoginErrValue!=null){
            // Only the count changes here; an existing record keeps its earlier login and create
            // dates.
            secOpLoginErrValue.setErrNum(secOpLoginErrValue.getErrNum() + 1);
        }else{
            secOpLoginErrValue = new BOSecOpLoginErrBean();
            secOpLoginErrValue.setErrNum(1);
            secOpLoginErrValue.setLoginDate(DateUtil.getDefaultSysDateBySystem());
            secOpLoginErrValue.setCreateDate(DateUtil.getDefaultSysDateBySystem());
            secOpLoginErrValue.setOperatorId(operatorId);
        }
        secOpLoginErrSV.save(secOpLoginErrValue);
    }

	@Override
	public Map CSF_SEC_OPERM_OPERATORQUERY_001(Map param) throws Exception {
		//获取入参数据
		String OP_CODE=MapUtil.getString(param, "OP_CODE");
        Map parameterMap = new HashMap();
        // Starting from "1=1" lets the optional code filter be added with a leading "and" whether
        // or not one is present.
        StringBuffer condition = new StringBuffer("1=1 ");
        if (!StringUtils.isBlank(OP_CODE))
        {
        	condition.append("and ").append("CODE").append(" like ").append(":OP_CODE");
        	// The code is bound as a named parameter and wrapped for a substring match; for
        	// example, input " ab " becomes "%ab%".
        	parameterMap.put("OP_CODE", "%"+new StringBuffer(OP_CODE.trim()).toString()+"%");
        }
        // The Oracle rownum filter caps the reply at 20 operators, taken from whichever rows match
        // first.
        condition.append(" and rownum <= 20");
        IBOSecOperatorValue[] opers = OrgmodelClient.getOperatorsByCond(condition.toString(), parameterMap);
        Map returnMap=new HashMap();
        Map resMap=new HashMap();
        // OPERATORS is left out entirely when nothing matches, while RESULT_FLAG is "1" in every
        // case.
        if(opers!=null&&opers.length>0){
        	resMap.put("OPERATORS", DataUtil.parseToList(opers));
        }
        resMap.put("RESULT_FLAG", "1");
        returnMap.put("RESULT_INFO", resMap); 
		return returnMap;
	}

	@Override
	public Map CSF_SEC_OPERM_OPIDQQUERY_002(Map param) throws Exception {
        long operId = MapUtil.getLong(param, "OPER_ID");
        IBOSecOperatorValue iboSecOperatorValue = OrgmodelClient.getOperatorById(operId);
        String code = "";
        // An unknown operator id yields an empty CODE rather than an error.
        if(iboSecOperatorValue != null){
            code = iboSecOperatorValue.getCode();
        }
        Map resultMap = new HashMap();
        resultMap.put("CODE", code);
        Map retMap = new HashMap();
        retMap.put("RESULT_INFO", resultMap); 
        return retMap;
	}

	@Override
	public Map CSF_SEC_OPERM_AUDITGROUPQUERY_001(Map param) throws Exception {
		// 获取入参数据
		String GROUP_ID = MapUtil.getString(param, "GROUP_ID");
		//判断非空
		if(StringUtils.isBlank(GROUP_ID)) {
            BusiExceptionUtils.throwOrderCommonException("入参GROUP_ID不能为空。");
        }
		// A GROUP_ID that is not numeric makes Long.parseLong throw NumberFormatException after
		// the blank check above has passed.
		ISecGroupDAO groupDao = (ISecGroupDAO)BceSVUtil.getSVService(ISecGroupDAO.class);
		IBOSecGroupValue[] childGroups = groupDao.getChildGroupById(Long.parseLong(GROUP_ID));
		 Map returnMap=new HashMap();
	        Map resMap=new HashMap();
	        // GROUPS is left out when the group has no direct children, and RESULT_FLAG is "1"
	        // either way.
	        if(childGroups!=null&&childGroups.length>0){
	        	resMap.put("GROUPS", DataUtil.parseToList(childGroups));
	        }
	        resMap.put("RESULT_FLAG", "1");
	        returnMap.put("RESULT_INFO", resMap); 
		return returnMap;
	}

    private Map getUserInfoInternal(Map input) throws Exception {
    	String opId = MapUtils.getString(input, "OP_ID"); //操作员Id
        String orgId = MapUtils.getString(input, "ORG_ID"); //组织Id
        
        //将参数信息放入SessionManager中
        UserInfoInterface userInfo = OrgmodelClient.setUserInfo(Long.valueOf(opId));
        // The organization id from the input replaces whatever organization setUserInfo assigned,
        // and only after that is the user stored through SessionManager.
        userInfo.setOrgId(Long.valueOf(orgId));
        SessionManager.setUser(userInfo);
        
        Map rtnMap = new HashMap();
        rtnMap.put("USER_INFO", userInfo);
        return rtnMap;
    }
    

    @Override
	public Map getStaffByOperatorId(Map input) throws Exception {
		// Logs the full input map at debug level, so every key the caller sends ends up in the
		// log.
		LogUtils.log(LogLevel.DEBUG, this.getClass(), "CSF服务getStaffByOperatorId-input:" + input);
		long operatorId = MapUtil.getLong(input, "OPERATOR_ID");
		IBOSecStaffValue staffValue=OrgmodelClient.getStaffByOperatorId(operatorId);
		Map result = new HashMap();
		// Puts the staff value object itself under RESULT_INFO, without converting it through
		// DataUtil the way the operator query does.
		result.put("RESULT_INFO", staffValue);
		LogUtils.log(LogLevel.DEBUG, this.getClass(), "CSF服务getStaffByOperatorId-result:" + result);
		return result;
	}

	public Map getUserInfo(Map input) throws Exception
    {
        Map result = null;
        try
        {
            // The catch rethrows the exception unchanged, so when the lookup fails the trace
            // context below is never reset.
            result = this.getUserInfoInternal(input);
        }
        catch (Exception e)
        {
            throw e;
        }
        if (input.containsKey("Log4x-Context"))
        {
            // The cast assumes the Log4x-Context value is a String; any other type throws
            // ClassCastException after the session user has already been set.
            String log4xContext = (String) input.get("Log4x-Context");

            // 直接使用log4x的resetTraceContext完成日志上下文设置
            Log4xManager.client().resetTraceContext(log4xContext);
        }
        return result;
    }
}
