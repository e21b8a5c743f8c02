package com.jalnovia.utils.common.exception;

/**
 * Stand-in for the business utilities' log levels.
 */
public enum LogLevel {
	DEBUG
}
