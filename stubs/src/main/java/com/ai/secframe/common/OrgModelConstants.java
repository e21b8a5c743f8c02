package com.ai.secframe.common;

/**
 * Stand-in for the organisation model's constants.
 */
public class OrgModelConstants {

	/**
	 * The organize of the province company (SEC_ORGANIZE).
	 */
	public static final long PROVINCE_ORG_ID = 1;

	/**
	 * The user attribute that tells whether the user works at the province company.
	 */
	public static final String IS_PROVINCE_CODE = "IS_PROVINCE_CODE";

	/**
	 * The resource bundle of the organisation model's messages.
	 */
	public static final String RESOURCE_BUNDLE = "i18n.orgmodel_resource";
}
