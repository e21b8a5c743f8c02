package com.ai.aif.log4x.agent.trans.handler;

import com.ai.aif.log4x.agent.trans.ClassWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The handlers that run around each transform, in the order they were appended.
 */
public class ClassHandlerChain {

	private List<BeforeClassHandler> beforeHandlers = new CopyOnWriteArrayList<BeforeClassHandler>();

	public void appendHandler(BeforeClassHandler handler) {
		beforeHandlers.add(handler);
	}

	public void handleBeforeTransform(ClassWrapper clsWrapper) {
		for (BeforeClassHandler handler : beforeHandlers) {
			handler.handle(clsWrapper);
		}
	}

	/**
	 * No handler kind runs after the transform yet.
	 */
	public void handleAfterTransform(ClassWrapper clsWrapper) {
	}
}
