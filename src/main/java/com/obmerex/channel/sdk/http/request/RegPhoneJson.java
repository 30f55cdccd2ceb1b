package com.obmerex.channel.sdk.http.request;

/**
 * Carries phone, verification code and password for a phone login or registration.
 */
public class RegPhoneJson {
	public RegPhoneJson(String phone, String verityCode, String password) {
		super();
		this.phone = phone;
		this.verityCode = verityCode;
		this.password = password;
	}
	private String phone;
	private String verityCode;
	private String password;
}
