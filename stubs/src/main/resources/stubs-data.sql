-- The stand-in database of the attached systems (see com.ai.appframe2.complex.datasource.Database).
-- Each system keeps its tables and rows in its own section below.

-- ===== RPC framework (com.ai.aif.csf) =====

-- (end of RPC framework section)


-- ===== organisation model (com.ai.secframe, SecOperMCSVImpl) =====

-- (end of organisation model section)


-- ===== ability platform (com.jalnovia.openplatform) =====

-- (end of ability platform section)


-- ===== invoke engine (srvctl, bpm, appctl: InvokeEngineImpl) =====

-- (end of invoke engine section)
