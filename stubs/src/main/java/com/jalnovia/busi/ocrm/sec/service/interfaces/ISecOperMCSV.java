package com.jalnovia.busi.ocrm.sec.service.interfaces;

import java.util.Map;

/**
 * Stand-in for the operator services' interface: the service codes that SecOperMCSVImpl answers,
 * each taking and giving a parameter map.
 */
public interface ISecOperMCSV {

	Map CSF_SEC_OPERM_SOQUERY_001(Map param) throws Exception;

	Map CSF_SEC_OPERM_LOGIN_001(Map param) throws Exception;

	Map CSF_SEC_OPERM_LOGIN_002(Map param) throws Exception;

	Map CSF_SEC_OPERM_OPIDQQUERY_001(Map param) throws Exception;

	Map CSF_SEC_OPERM_OPERATORQUERY_001(Map param) throws Exception;

	Map CSF_SEC_OPERM_OPIDQQUERY_002(Map param) throws Exception;

	Map CSF_SEC_OPERM_AUDITGROUPQUERY_001(Map param) throws Exception;

	Map getStaffByOperatorId(Map input) throws Exception;
}
