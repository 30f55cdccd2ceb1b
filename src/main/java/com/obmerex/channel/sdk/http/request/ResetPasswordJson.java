package com.obmerex.channel.sdk.http.request;

/**
 * Carries user id, old password and new password MD5 for a password change.
 */
public class ResetPasswordJson {
	public ResetPasswordJson(String userId, String oldPassword, String newPassword) {
		super();
		this.userId = userId;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}
	private String userId;
	private String oldPassword;
	private String newPassword;
}
