/*
 * Records each method header's weaving outcome in the TransformInfo it was given, either "success"
 * or "failed" with the exception's class and message. The info keeps one entry per header, so a
 * header reported twice keeps only its latest outcome.
 */
package com.ai.aif.log4x.agent.trans.impl;

import com.ai.aif.log4x.agent.trans.TransformInfo;
import com.ai.aif.log4x.agent.trans.TransformListener;

/**
 * Records each header's outcome on the TransformInfo of the class being transformed.
 */
public class TransformListenerImpl implements TransformListener {

	private TransformInfo info;

	public TransformListenerImpl(TransformInfo info) {
		this.info = info;
	}

	@Override
	public void onTransformSuccess(String methodHeader) {
		info.putMethodInfo(methodHeader, "success");
	}

	@Override
	public void onTransformFailed(String methodHeader, Exception e) {
		// For an IllegalStateException with message "x" this stores "failed
		// java.lang.IllegalStateException : x"; a null message prints as "null".
		info.putMethodInfo(methodHeader, "failed " + e.getClass().getName() + " : " + e.getMessage());
	}
}
