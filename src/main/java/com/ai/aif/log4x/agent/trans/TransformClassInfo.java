/*
 * Holds one class entry of the transform configuration. It binds from JSON through the
 * JSONField-named fields and setters, or from XML through the JAXB attributes on the Attr fields;
 * with XmlAccessType.NONE only annotated members bind. The name, tag and adapter getters return
 * the JSON value unless it is null or empty, and fall back to the XML attribute then. Method
 * entries come from the repeated method element or from appendMethod.
 */
package com.ai.aif.log4x.agent.trans;

import com.ai.aif.log4x.agent.deps.com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.*;

@XmlRootElement(name="class") @XmlAccessorType(XmlAccessType.NONE)
public class TransformClassInfo {
	@JSONField(name="name")
	private String className;
	@XmlAttribute(name="name") private String classNameAttr;
	@JSONField(name="tag")
	private String tag;
	@XmlAttribute(name="tag") private String tagAttr;
	/**
	 * 是否需要转换 默认需要
	 */
	@JSONField(name="trans")
	private String needTrans;
	@XmlAttribute(name="trans") private String needTransAttr;
	@JSONField(name="adapter")
	private String adapterClass;
	@XmlAttribute(name="adapter") private String adapterClassAttr;
	@XmlElement(name="method") private List<TransformMethodInfo> methods;
	
	public String getAdapterClass() {
		if(adapterClass==null || adapterClass.length()==0){
			return adapterClassAttr;
		}
		return adapterClass;
	}
	@JSONField(name="adapter")
	public void setAdapterClass(String adapterClass) {
		this.adapterClass = adapterClass;
	}
	/**
	 * Defaults to true when neither source sets trans, and stores the resolved text in needTrans,
	 * so a later XML value is ignored; for example trans="TRUE" in XML with no JSON value gives
	 * true, while an empty JSON value gives false.
	 */
	public boolean isNeedTrans() {
		if(needTrans == null && needTransAttr == null)
			needTrans = "true";
		else if(needTrans == null )
			needTrans = needTransAttr;
		return "true".equalsIgnoreCase(needTrans);
	}
	@JSONField(name="trans")
	public void setNeedTrans(String needTrans) {
		this.needTrans = needTrans;
	}
	public String getClassName() {
		if(className==null || className.length()==0){
			return classNameAttr;
		}
		return className;
	}
	@JSONField(name="name")
	public void setClassName(String className) {
		this.className = className;
	}
	public String getTag() {
		if(tag==null || tag.length()==0){
			return tagAttr;
		}
		return tag;
	}
	@JSONField(name="tag")
	public void setTag(String tag) {
		this.tag = tag;
	}
	public List<TransformMethodInfo> getMethods() {
		return methods;
	}
	public void setMethods(List<TransformMethodInfo> methods) {
		this.methods = methods;
	}
	public void appendMethod(TransformMethodInfo method){
		// A null method is dropped, and the list is created on first use.
		if(method==null) return;
		if(methods==null) methods=new ArrayList<TransformMethodInfo>();
		methods.add(method);
	}
	
}
