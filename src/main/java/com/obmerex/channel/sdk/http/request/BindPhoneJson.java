/*
 * Carries three strings: a user name, a verification code and a phone number. The constructor sets
 * them, and getters and setters read or change them without checks.
 */
package com.obmerex.channel.sdk.http.request;

public class BindPhoneJson {
	/**
	 * Assigns each argument as given, so any of the three may be null or empty.
	 */
	public BindPhoneJson(String userName, String verityCode, String phone) {
		super();
		this.userName = userName;
		this.verityCode = verityCode;
		this.phone = phone;
	}
	private String userName;
	private String verityCode;
	private String phone;
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getVerityCode() {
		return verityCode;
	}
	public void setVerityCode(String verityCode) {
		this.verityCode = verityCode;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
}
