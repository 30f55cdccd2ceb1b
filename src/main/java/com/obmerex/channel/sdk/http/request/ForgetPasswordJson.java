/*
 * Carries a phone number, a verification code and a new password as plain strings. The constructor
 * sets them, and unchecked getters and setters read or change them.
 */
package com.obmerex.channel.sdk.http.request;

public class ForgetPasswordJson {
	/**
	 * Stores the password exactly as passed; nothing here hashes or clears it.
	 */
	public ForgetPasswordJson(String phone, String verityCode, String password) {
		super();
		this.phone = phone;
		this.verityCode = verityCode;
		this.password = password;
	}
	private String phone;
	private String verityCode;
	private String password;
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getVerityCode() {
		return verityCode;
	}
	public void setVerityCode(String verityCode) {
		this.verityCode = verityCode;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
}
