package com.ai.aif.log4x.agent.trans;

/**
 * Told by an adapter, per method header, whether wrapping it succeeded.
 */
public interface TransformListener {

	void onTransformSuccess(String methodHeader);

	void onTransformFailed(String methodHeader, Exception e);
}
