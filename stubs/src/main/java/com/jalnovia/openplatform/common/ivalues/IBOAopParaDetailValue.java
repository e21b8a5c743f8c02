package com.jalnovia.openplatform.common.ivalues;

/**
 * Stand-in for a platform parameter (type and code) and its first value.
 */
public interface IBOAopParaDetailValue {

	String getPara1();
}
