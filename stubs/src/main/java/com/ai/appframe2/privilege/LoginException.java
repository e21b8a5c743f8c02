package com.ai.appframe2.privilege;

/**
 * Stand-in for the application frame's refused sign-in.
 */
public class LoginException extends Exception {

	public LoginException(String message) {
		super(message);
	}
}
