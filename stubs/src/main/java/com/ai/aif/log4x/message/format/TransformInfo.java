package com.ai.aif.log4x.message.format;

/**
 * Stand-in for the log4x-3.x marker class: its presence on the classpath tells the agent to collect
 * a TransformInfo for every class it transforms.
 */
public class TransformInfo {
}
