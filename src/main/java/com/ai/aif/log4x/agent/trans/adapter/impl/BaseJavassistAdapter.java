package com.ai.aif.log4x.agent.trans.adapter.impl;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;

/**
 * The default adapter: wraps each configured method in a LOCAL trace of the log4x client, named
 * after the class and the method, finished as failed when the method throws.
 */
public class BaseJavassistAdapter extends AbsJavassistSwitchAdapter {

	private static final String CLIENT = "com.ai.aif.log4x.Log4xManager.client()";

	@Override
	public String[] getInjectedMethodHeaders() {
		return new String[0];
	}

	@Override
	public String addBeforeInvoke(CtMethod ctMethod) {
		return "com.ai.aif.log4x.message.format.Trace trace$this = " + CLIENT + ".getTrace();\n"
				+ "trace$this.setCallType(\"LOCAL\");\n"
				+ "trace$this.setServiceName(new StringBuffer().append(com.ai.aif.log4x.util.ClassUtils.getAbbreviatedName(\""
				+ ctMethod.getDeclaringClass().getName() + "\", 20)).append(\"." + ctMethod.getName() + "\").toString());\n"
				+ CLIENT + ".startTrace(trace$this);\n";
	}

	@Override
	public String addInExceptionCatch(CtMethod ctMethod, String exceptionName, String exceptionVarName) {
		return CLIENT + ".finishTrace(false);\n";
	}

	@Override
	public String addAfterInvoke(CtMethod ctMethod, String returnType, String resultName) {
		return "com.ai.aif.log4x.logging.tinylog.Logger.debug(new StringBuffer().append(\"Log4x-Trace: SampleFlag:\")"
				+ ".append(trace$this.getSampleFlag()).append(\", Content:\")"
				+ ".append(trace$this.toString()).toString());\n"
				+ CLIENT + ".finishTrace(true);\n";
	}
}
