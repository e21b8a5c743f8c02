package com.ai.aif.log4x.agent.trans.adapter;

import com.ai.aif.log4x.agent.deps.javassist.CtClass;

/**
 * An adapter that rewrites a javassist class.
 */
public interface JavaSisstAdapter extends TransformAdapter {

	void accept(CtClass ctClass) throws Exception;
}
