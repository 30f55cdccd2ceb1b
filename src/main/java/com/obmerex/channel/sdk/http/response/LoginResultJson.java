package com.obmerex.channel.sdk.http.response;

/**
 * The answer to a login, registration, password or binding request: the account and an optional
 * ad.
 */
public class LoginResultJson {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		public int code;
		public String msg;
		public String userId;
		public String userName;
		public String nickName;
		public String sign;
		public String loginTime;
		public String password;
		public String phone;
		public int isResetPwd;
		public SdkAd sdkAd;
	}

	public static class SdkAd {
		private String picUrl;
		private String clickUrl;

		public String getPicUrl() {
			return picUrl;
		}

		public String getClickUrl() {
			return clickUrl;
		}
	}
}
