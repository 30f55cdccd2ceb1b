package com.obmerex.channel.sdk.http.request;

/**
 * Carries user name (or phone) and password MD5 for an account login.
 */
public class LoginJson {
	public LoginJson(String userName, String password) {
		super();
		this.userName = userName;
		this.password = password;
	}
	private String userName;
	private String password;
}
