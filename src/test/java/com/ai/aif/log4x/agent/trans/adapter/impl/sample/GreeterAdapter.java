package com.ai.aif.log4x.agent.trans.adapter.impl.sample;

import com.ai.aif.log4x.agent.deps.javassist.CtMethod;
import com.ai.aif.log4x.agent.trans.adapter.impl.BaseJavassistAdapter;

/** An adapter of the tests: says which method it wraps before the trace starts. */
public class GreeterAdapter extends BaseJavassistAdapter {

	@Override
	public String addBeforeInvoke(CtMethod ctMethod) {
		return "System.out.println(\"GreeterAdapter " + ctMethod.getName() + "\");\n" + super.addBeforeInvoke(ctMethod);
	}
}
