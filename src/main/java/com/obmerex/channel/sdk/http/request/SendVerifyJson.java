package com.obmerex.channel.sdk.http.request;

/**
 * Carries the phone a verification code is sent to.
 */
public class SendVerifyJson {
	public SendVerifyJson(String phone) {
		super();
		this.phone = phone;
	}
	private String phone;
}
