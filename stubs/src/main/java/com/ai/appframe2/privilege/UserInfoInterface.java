package com.ai.appframe2.privilege;

/**
 * Stand-in for the application frame's user of a session: the operator's ids and names, plus any
 * further attributes by key.
 */
public interface UserInfoInterface {

	long getID();

	String getCode();

	void setCode(String code);

	String getName();

	long getOrgId();

	void setOrgId(long orgId);

	String getOrgName();

	long getDomainId();

	String getIP();

	Object get(String key);

	void set(String key, Object value);
}
