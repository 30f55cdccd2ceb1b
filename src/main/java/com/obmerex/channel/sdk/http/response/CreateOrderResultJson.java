package com.obmerex.channel.sdk.http.response;

import java.util.List;

/**
 * The order creation answer: the order id, the amount and the user's platform coins in fen, and
 * the pay type codes the server offers.
 */
public class CreateOrderResultJson {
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
		public String orderId;
		public int amount;
		public int platCy;
		public List<String> payType;
	}
}
