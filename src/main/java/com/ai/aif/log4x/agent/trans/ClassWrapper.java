package com.ai.aif.log4x.agent.trans;

import com.ai.aif.log4x.agent.trans.adapter.TransformAdapter;

/**
 * One class being transformed: the handlers and the adapter work on it, then its bytes are taken
 * and it is let go.
 */
public interface ClassWrapper {

	String getClassName();

	void accept(TransformAdapter adapter) throws Exception;

	byte[] toByteCode() throws Exception;

	void removeClass();
}
