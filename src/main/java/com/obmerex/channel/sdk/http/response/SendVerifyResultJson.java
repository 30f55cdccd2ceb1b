package com.obmerex.channel.sdk.http.response;

/**
 * The answer to a verification code request.
 */
public class SendVerifyResultJson {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		public int code;
		public String msg;
	}
}
