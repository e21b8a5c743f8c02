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

-- (end of ability platform section)


-- ===== invoke engine (srvctl, bpm, appctl: InvokeEngineImpl) =====

-- (end of invoke engine section)
