package com.obmerex.channel.sdk.http.request;

/**
 * Carries phone, verification code and password for a phone login or registration: the same
 * fields as a password reset.
 */
public class RegPhoneJson extends ForgetPasswordJson {
	public RegPhoneJson(String phone, String verityCode, String password) {
		super(phone, verityCode, password);
	}
}
