package com.obmerex.channel.sdk.http.response;

/**
 * The answer to a payment request: what the chosen pay SDK needs.
 */
public class ToPayResultJson {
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
		public String content;
		public String sign;
		public String sign_type;
		public String mhtSignature;
		public String mhtSignType;
		public String tokenId;
		public String agentId;
		public String billNo;
		public String tn;
	}
}
