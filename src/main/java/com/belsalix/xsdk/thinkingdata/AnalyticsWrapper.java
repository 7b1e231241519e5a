/*
 * Holds the action names that AnalyticsAdapter.setUserProperties switches on to choose which
 * user-property call to make on an analytics instance.
 */
package com.belsalix.xsdk.thinkingdata;

public class AnalyticsWrapper {
	public static final String USER_SET_ONCE = "user_setOnce";
	public static final String USER_SET = "user_set";
	public static final String USER_ADD = "user_add";
	public static final String USER_APPEND = "user_append";
	public static final String USER_UNIQ_APPEND = "user_uniqAppend";
	public static final String USER_UNSET = "user_unset";
	public static final String USER_DELETE = "user_delete";
}
