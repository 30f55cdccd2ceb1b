package com.obmerex.channel.sdk.http.request;

/**
 * Carries user name and password MD5 for a username registration: the same fields as a login.
 */
public class RegUsernameJson extends LoginJson {
	public RegUsernameJson(String userName, String password) {
		super(userName, password);
	}
}
