/*
 * Contract for handing an adapter the method headers to rewrite and a listener for per-method
 * outcomes.
 */
package com.ai.aif.log4x.agent.trans.adapter;

import com.ai.aif.log4x.agent.trans.TransformListener;

import java.util.List;

public interface TransformAdapter {
	
	void setMethodHeaderToInject(List<String> methodNames);
	
	void setListener(TransformListener listener);
	
}
