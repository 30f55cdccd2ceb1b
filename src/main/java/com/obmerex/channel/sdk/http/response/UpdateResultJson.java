package com.obmerex.channel.sdk.http.response;

/**
 * The update check answer: whether the game and the SDK have updates, how they are offered, and
 * where they are.
 */
public class UpdateResultJson {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		public int code;
		public String msg;
		public Content content;
	}

	public static class Content {
		public int isUpdate;
		public int updateType;
		public String version;
		public String appUrl;
		public int isSdkUpdate;
		public int sdkUpdateType;
		public String sdkUrl;
	}
}
