package com.ai.seda.common.exception;

/**
 * Stand-in for the failure of the staged flow engine (SEDA) that runs an ability's flow: thrown by
 * the WorkFlowClient stand-in when a flow cannot be run at all.
 */
public class SEDAException extends Exception {

	public SEDAException(String message) {
		super(message);
	}
}
