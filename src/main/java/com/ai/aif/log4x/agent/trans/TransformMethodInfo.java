/*
 * Holds one method entry of the transform configuration, with the same JSON-or-XML binding as the
 * class entry: the header is the JSON value unless null or empty, otherwise the header attribute.
 */
package com.ai.aif.log4x.agent.trans;

import com.ai.aif.log4x.agent.deps.com.alibaba.fastjson.annotation.JSONField;

import javax.xml.bind.annotation.*;

@XmlAccessorType(XmlAccessType.NONE)
public class TransformMethodInfo {
	@JSONField(name="header")
	private String methodHeader;
	@XmlAttribute(name="header") private String methodHeaderAttr;
	//是否需要转换 默认需要
	@JSONField(name="trans")
	private String needtrans;
	@XmlAttribute(name="trans") private String needtransAttr;
    
    public TransformMethodInfo() {
    }
    
    public TransformMethodInfo(String methodName) {
		this.methodHeader = methodName;
	}
	public String getMethodHeader() {
		if(methodHeader==null || methodHeader.length()<=0){
			return methodHeaderAttr;
    	}else{
    		return methodHeader;
    	}
	}
	@JSONField(name="header")
	public void setMethodHeader(String methodHeader) {
		this.methodHeader = methodHeader;
	}
	/**
	 * True when both are unset; otherwise the JSON value or, failing that, the XML one is cached
	 * in needtrans and compared with true ignoring case.
	 */
	public boolean isNeedtrans() {
		if(needtrans == null && needtransAttr == null)
			needtrans = "true";
		else if(needtrans == null && needtransAttr != null)
			needtrans = needtransAttr;
		return "true".equalsIgnoreCase(needtrans);
	}
	@JSONField(name="trans")
	public void setNeedtrans(String needtrans) {
		this.needtrans = needtrans;
	}
    
    
}
