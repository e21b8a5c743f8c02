package com.ai.aif.log4x.agent.trans.handler;

import com.ai.aif.log4x.agent.trans.ClassWrapper;

/**
 * Works on a class before its adapter transforms it.
 */
public interface BeforeClassHandler {

	void handle(ClassWrapper clsWrapper);
}
