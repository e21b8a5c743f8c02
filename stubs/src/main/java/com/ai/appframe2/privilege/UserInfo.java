package com.ai.appframe2.privilege;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the application frame's user implementation: named fields read from and written to
 * one attribute map under the keys ID, CODE, NAME, ORG_ID, ORG_NAME, DOMAIN_ID and IP.
 */
public class UserInfo implements UserInfoInterface {

	private final Map<String, Object> attributes = new HashMap<>();

	@Override
	public long getID() {
		return number("ID");
	}

	@Override
	public String getCode() {
		return (String) attributes.get("CODE");
	}

	@Override
	public void setCode(String code) {
		attributes.put("CODE", code);
	}

	@Override
	public String getName() {
		return (String) attributes.get("NAME");
	}

	@Override
	public long getOrgId() {
		return number("ORG_ID");
	}

	@Override
	public void setOrgId(long orgId) {
		attributes.put("ORG_ID", orgId);
	}

	@Override
	public String getOrgName() {
		return (String) attributes.get("ORG_NAME");
	}

	@Override
	public long getDomainId() {
		return number("DOMAIN_ID");
	}

	@Override
	public String getIP() {
		return (String) attributes.get("IP");
	}

	@Override
	public Object get(String key) {
		return attributes.get(key);
	}

	@Override
	public void set(String key, Object value) {
		attributes.put(key, value);
	}

	private long number(String key) {
		Object value = attributes.get(key);
		return value == null ? 0 : Long.parseLong(value.toString());
	}

	@Override
	public String toString() {
		return "UserInfo" + attributes;
	}
}
