package com.ai.aif.log4x.agent.trans;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What happened to one transformed class: its adapter, the outcome, the error text, where the
 * woven bytes are written and the outcome of each method header.
 */
public class TransformInfo {

	private String className;
	private String adapterClass;
	private boolean success;
	private String exInfo;
	private String byteLocation;
	private Map<String, String> methods = new LinkedHashMap<String, String>();

	public TransformInfo(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public void setAdapterClass(String adapterClass) {
		this.adapterClass = adapterClass;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setExInfo(String exInfo) {
		this.exInfo = exInfo;
	}

	public void setByteLocation(String byteLocation) {
		this.byteLocation = byteLocation;
	}

	public void putMethodInfo(String methodHeader, String outcome) {
		methods.put(methodHeader, outcome);
	}

	@Override
	public String toString() {
		return "TransformInfo[class=" + className + ", adapter=" + adapterClass + ", success=" + success
				+ ", exInfo=" + exInfo + ", byteLocation=" + byteLocation + ", methods=" + methods + "]";
	}
}
