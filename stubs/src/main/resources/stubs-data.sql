-- The stand-in database of the attached systems (see com.ai.appframe2.complex.datasource.Database).
-- Each system keeps its tables and rows in its own section below.

-- ===== RPC framework (com.ai.aif.csf) =====
-- The server hosts of each center as the coordination server registers them (GroupCatalog):
-- CROSS_CENTER 'Y' takes calls from other centers too; a host with a REGION_ID serves that region only.
CREATE TABLE CSF_SERVICE_HOST (CENTER_CODE VARCHAR(32) NOT NULL, IP VARCHAR(64) NOT NULL, PORT INT NOT NULL,
  CROSS_CENTER CHAR(1) DEFAULT 'N' NOT NULL, REGION_ID VARCHAR(16));
INSERT INTO CSF_SERVICE_HOST VALUES ('sec', '127.0.0.1', 12001, 'Y', NULL);
INSERT INTO CSF_SERVICE_HOST VALUES ('sec', '127.0.0.1', 12002, 'N', NULL);
INSERT INTO CSF_SERVICE_HOST VALUES ('sec', '127.0.0.1', 12003, 'N', '571');
INSERT INTO CSF_SERVICE_HOST VALUES ('crm', '127.0.0.1', 12101, 'N', NULL);
INSERT INTO CSF_SERVICE_HOST VALUES ('crm', '127.0.0.1', 12102, 'N', NULL);

-- (end of RPC framework section)


-- ===== organisation model (com.ai.secframe, SecOperMCSVImpl) =====

-- (end of organisation model section)


-- ===== ability platform (com.jalnovia.openplatform) =====
-- Chains of ability control: rows of one CHAIN_NAME run in SORT_ID order; EXT_A 'CALL_BACK' also
-- puts the command into the chain's callback chain "<CHAIN_NAME>_CALL_BACK". Filters' postprocess
-- runs last first, so the exception filter (which writes the error response) comes last.
CREATE TABLE AOP_ABILITY_CONTROL_CATALOG (CATALOG_ID NUMBER(12) PRIMARY KEY, CHAIN_NAME VARCHAR2(64) NOT NULL,
	COMMAND_CLASS VARCHAR2(255) NOT NULL, SORT_ID NUMBER(6) NOT NULL, EXT_A VARCHAR2(64), STATE VARCHAR2(1) DEFAULT 'U' NOT NULL);
INSERT INTO AOP_ABILITY_CONTROL_CATALOG (CATALOG_ID, CHAIN_NAME, COMMAND_CLASS, SORT_ID, EXT_A) VALUES
	(1, 'DEFAULT', 'com.jalnovia.openplatform.abilityctl.command.AopValidateAbilityParamCommand', 30, NULL),
	(2, 'DEFAULT', 'com.jalnovia.openplatform.abilityctl.command.AopInvokedLogFilter', 90, 'CALL_BACK'),
	(3, 'DEFAULT', 'com.jalnovia.openplatform.abilityctl.command.AopCatchExceptionFilter', 100, 'CALL_BACK'),
	(11, 'SIGNED', 'com.jalnovia.openplatform.abilityctl.command.AopAccessTokenCheckCommand', 10, NULL),
	(12, 'SIGNED', 'com.jalnovia.openplatform.abilityctl.command.AopCheckSignCommand', 20, NULL),
	(13, 'SIGNED', 'com.jalnovia.openplatform.abilityctl.command.AopValidateAbilityParamCommand', 30, NULL),
	(14, 'SIGNED', 'com.jalnovia.openplatform.abilityctl.command.AopInvokedLogFilter', 90, 'CALL_BACK'),
	(15, 'SIGNED', 'com.jalnovia.openplatform.abilityctl.command.AopCatchExceptionFilter', 100, 'CALL_BACK'),
	(21, 'RETIRED', 'com.jalnovia.openplatform.abilityctl.command.AopValidateAbilityParamCommand', 10, NULL),
	(22, 'RETIRED', 'com.jalnovia.openplatform.abilityctl.command.AopRetiredCommand', 20, NULL);
-- The chain of each app (APP_ID -1: the default rule).
CREATE TABLE AOP_ABILITY_CONTROL_RULE (APP_ID NUMBER(12) PRIMARY KEY, CHAIN_NAME VARCHAR2(64), STATE VARCHAR2(1) DEFAULT 'U' NOT NULL);
INSERT INTO AOP_ABILITY_CONTROL_RULE (APP_ID, CHAIN_NAME) VALUES (-1, 'DEFAULT'), (10001, 'SIGNED'), (10003, 'RETIRED');
-- The apps (external systems) that may call abilities: the token issued to each, its signing
-- secret and its callback URL (asynchronous abilities).
CREATE TABLE AOP_APP_INFO (APP_ID VARCHAR2(20) PRIMARY KEY, APP_NAME VARCHAR2(128), APP_SECRET VARCHAR2(128),
	ACCESS_TOKEN VARCHAR2(128), APP_URL VARCHAR2(255));
INSERT INTO AOP_APP_INFO VALUES
	('10001', 'signed demo app', 'demo-secret', 'demo-token', 'http://localhost:8080/callback'),
	('10002', 'open demo app', 'open-secret', 'open-token', 'http://localhost:8080/callback'),
	('10003', 'retired app', 'old-secret', 'old-token', NULL),
	('111111', 'CIP gateway', 'cip-secret', 'cip-token', NULL);
-- Abilities: ABILITY_STATUS '3' is usable; WORKFLOW_TAG names the flow, ACCESS_MODE '0'
-- synchronous, '1' asynchronous.
CREATE TABLE AOP_ABILITY_BASEINFO (ABILITY_ID NUMBER(12) PRIMARY KEY, ABILITY_CODE VARCHAR2(64) NOT NULL UNIQUE,
	ABILITY_NAME VARCHAR2(128), ABILITY_STATUS VARCHAR2(2), WORKFLOW_TAG VARCHAR2(64), ACCESS_MODE VARCHAR2(1));
INSERT INTO AOP_ABILITY_BASEINFO VALUES
	(1, 'OPERATOR_QUERY', 'query operators by code', '3', 'WF_OPERATOR_QUERY', '0'),
	(2, 'OPERATOR_QUERY_ASYNC', 'query operators by code, answer later', '3', 'WF_OPERATOR_QUERY', '1'),
	(3, 'OPERATOR_QUERY_OLD', 'withdrawn operator query', '2', 'WF_OPERATOR_QUERY', '0');
CREATE TABLE AOP_ABILITY_PARAM (ABILITY_ID NUMBER(12) NOT NULL, PARAM_CODE VARCHAR2(64) NOT NULL, DIRECTION VARCHAR2(3) NOT NULL,
	IS_REQUIRED VARCHAR2(1) NOT NULL);
INSERT INTO AOP_ABILITY_PARAM VALUES (1, 'OP_CODE', 'IN', 'Y'), (2, 'OP_CODE', 'IN', 'Y'), (1, 'RESULT_INFO', 'OUT', 'Y');
CREATE TABLE AOP_PARA_DETAIL (PARA_TYPE VARCHAR2(64) NOT NULL, PARA_CODE VARCHAR2(64) NOT NULL, PARA1 VARCHAR2(255),
	PRIMARY KEY (PARA_TYPE, PARA_CODE));
INSERT INTO AOP_PARA_DETAIL VALUES ('AOP_STAT_DATA', 'SEND_STATDATA_TO_KAFKA', 'N'), ('AOP_MESSAGE', 'MAX_LENGTH', '65536');
-- What the platform records.
CREATE TABLE AOP_ABILITY_INVOKED_LOG (SESSION_ID VARCHAR2(64), BUSI_SERIAL VARCHAR2(64), APP_ID VARCHAR2(20), METHOD VARCHAR2(64),
	RESP_CODE VARCHAR2(8), RESULT VARCHAR2(1), ERROR_INFO VARCHAR2(4000), CREATE_DATE DATE);
CREATE TABLE AOP_STAT_DATA (SESSION_ID VARCHAR2(64), APP_ID VARCHAR2(20), METHOD VARCHAR2(64), RESP_CODE VARCHAR2(8),
	SUCCESS VARCHAR2(1), PROCESS_DATE VARCHAR2(20), DONE_DATE VARCHAR2(20));
CREATE TABLE AOP_SRV_ERROR_LOG (BUSI_SERIAL VARCHAR2(64), TRANSC_SERIAL VARCHAR2(64), APP_ID VARCHAR2(20), METHOD VARCHAR2(64),
	RET_CODE VARCHAR2(8), ERROR_INFO CLOB);

-- (end of ability platform section)


-- ===== invoke engine (srvctl, bpm, appctl: InvokeEngineImpl) =====
-- Backend services that abilities' flows call; ACCESS_TYPE CSF: through the RPC client;
-- SERVICE_TYPE 1: the center that serves a call comes from AOP_SRV_ROUTE.
CREATE TABLE AOP_SRV_SERVICE_INFO (SERVICE_ID NUMBER(12) PRIMARY KEY, SERVICE_CODE VARCHAR2(64) NOT NULL UNIQUE,
	SERVICE_NAME VARCHAR2(128), SERVICE_TYPE VARCHAR2(2), ACCESS_TYPE VARCHAR2(16));
INSERT INTO AOP_SRV_SERVICE_INFO VALUES (7001, 'CSF_SEC_OPERM_OPIDQQUERY_001', 'operator id by code', '0', 'CSF');
INSERT INTO AOP_SRV_SERVICE_INFO VALUES (7002, 'CSF_SEC_OPERM_OPIDQQUERY_002', 'operator code by id', '1', 'CSF');
INSERT INTO AOP_SRV_SERVICE_INFO VALUES (7003, 'CSF_SEC_OPERM_AUDITGROUPQUERY_001', 'child groups', '0', 'CSF');
CREATE TABLE AOP_SRV_ROUTE (SERVICE_ID NUMBER(12), PRIORITY NUMBER(4), ROUTE_PARAM VARCHAR2(64), ROUTE_VALUE VARCHAR2(64),
	CENTER_CODE VARCHAR2(32));
INSERT INTO AOP_SRV_ROUTE VALUES (7002, 1, NULL, NULL, 'CENTER_SEC');
-- Flows: their service nodes in order, and what the parameter mappings copy (ParamMappingHelper).
CREATE TABLE AOP_BPM_FLOW_NODE (FLOW_CODE VARCHAR2(64), TEMPLATE_TYPE VARCHAR2(16), NODE_SEQ NUMBER(4), SERVICE_CODE VARCHAR2(64));
INSERT INTO AOP_BPM_FLOW_NODE VALUES ('WF_OPER_CODE', 'Process', 1, 'CSF_SEC_OPERM_OPIDQQUERY_001');
INSERT INTO AOP_BPM_FLOW_NODE VALUES ('WF_OPER_CODE', 'Process', 2, 'CSF_SEC_OPERM_OPIDQQUERY_002');
CREATE TABLE AOP_SRV_PARAM_MAPPING (MAPPING_ID NUMBER(12) PRIMARY KEY, FLOW_CODE VARCHAR2(64), MAPPING_TYPE VARCHAR2(8),
	SERVICE_CODE VARCHAR2(64), SRC_PATH VARCHAR2(256), TO_SERVICE_CODE VARCHAR2(64), DEST_PATH VARCHAR2(256));
INSERT INTO AOP_SRV_PARAM_MAPPING VALUES (1, 'WF_OPER_CODE', 'IN', 'CSF_SEC_OPERM_OPIDQQUERY_001', 'REQUEST/BUSIPARAMS/OP_CODE', NULL, 'APPROVE_CODE');
INSERT INTO AOP_SRV_PARAM_MAPPING VALUES (2, 'WF_OPER_CODE', 'PASS', 'CSF_SEC_OPERM_OPIDQQUERY_001', 'RESULT_INFO/OPER_ID', 'CSF_SEC_OPERM_OPIDQQUERY_002', 'OPER_ID');
INSERT INTO AOP_SRV_PARAM_MAPPING VALUES (3, 'WF_OPER_CODE', 'OUT', 'CSF_SEC_OPERM_OPIDQQUERY_002', 'RESULT_INFO/CODE', NULL, 'OPERATOR/CODE');
-- Configuration items (EsbConfigUtil); ASY_ABILITY_INVOKE/INVOKE_SCENE_TL: hours an asynchronous scene is kept.
CREATE TABLE AOP_ESB_CONFIG_ITEM (GROUP_CODE VARCHAR2(64), ITEM_CODE VARCHAR2(64), ITEM_VALUE VARCHAR2(256));
-- Calls per service and day (AopStatInvokedLog).
CREATE TABLE AOP_STAT_SRV_INVOKED (SERVICE_ID NUMBER(12), STAT_DATE DATE, INVOKED_TIMES NUMBER(12),
	PRIMARY KEY (SERVICE_ID, STAT_DATE));

-- (end of invoke engine section)
