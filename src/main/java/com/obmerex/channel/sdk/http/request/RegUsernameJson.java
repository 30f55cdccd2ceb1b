package com.obmerex.channel.sdk.http.request;

/**
 * Carries user name and password MD5 for a username registration.
 */
public class RegUsernameJson {
	public RegUsernameJson(String userName, String password) {
		super();
		this.userName = userName;
		this.password = password;
	}
	private String userName;
	private String password;
}
