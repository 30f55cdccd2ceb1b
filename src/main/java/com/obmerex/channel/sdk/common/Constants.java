/*
 * Holds the portal API endpoint addresses. Each one is built by appending a fixed path to the
 * shared base URL, so changing that base moves every endpoint together.
 */
package com.obmerex.channel.sdk.common;

public class Constants {
	/**
	 * These are compile-time constant strings, so code in other classes embeds the joined values
	 * when it is built. Dependents must be recompiled after any change here.
	 */
	public static final String URL = "https://portal.example/api";

	public static final String URL_DAYACT = URL
			+ "/portal/user/dayAct";
	public static final String URL_REG_USERNAME = URL
			+ "/portal/user/register";
	public static final String URL_REG_PHONE = URL
			+ "/portal/user/login";
	public static final String URL_VERIFY = URL
			+ "/portal/user/verityCode";
	/**
	 * This is a separate endpoint from URL_PASSWORD_RESET further down: this one targets
	 * passwordUpdate, the other passwordReset.
	 */
	public static final String URL_RESET_PASSWORD = URL
			+ "/portal/user/passwordUpdate";
	public static final String URL_STATISTICAL_EVENT = URL
			+ "/portal/basic/info/userEvent";
	public static final String URL_CREATE_ORDER = URL
			+ "/portal/order/create";
	public static final String URL_STATISTICAL_DEVICE = URL
			+ "/portal/basic/info/userDevice";
	public static final String URL_PASSWORD_RESET = URL
			+ "/portal/user/passwordReset";
	public static final String URL_LOGIN = URL
			+ "/portal/user/userLogin";
	public static final String URL_CANNEL_ORDER = URL
			+ "/portal/order/cannel";
	public static final String URL_BIND_PHONE = URL
			+ "/portal/user/bindPhone";
	public static final String URL_TOPAY = URL
			+ "/portal/order/toPay";
	public static final String URL_UPDATE = URL
			+ "/portal/game/checkUpdate";
	
}
