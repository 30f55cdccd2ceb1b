package com.obmerex.channel.sdk.http.request;

/**
 * Carries the order id and the pay SDK's code and message for a cancel report.
 */
public class SendPayInfo {
	public SendPayInfo(String orderId, String code, String msg) {
		super();
		this.orderId = orderId;
		this.code = code;
		this.msg = msg;
	}
	private String orderId;
	private String code;
	private String msg;
}
