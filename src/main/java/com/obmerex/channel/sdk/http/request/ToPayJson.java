package com.obmerex.channel.sdk.http.request;

/**
 * Carries the order, the amounts in fen, the pay type and the device's IP for a payment.
 */
public class ToPayJson {
	public ToPayJson(String userId, String orderId, String amount, String platCy, String payType, String bankCode, String ip) {
		super();
		this.userId = userId;
		this.orderId = orderId;
		this.amount = amount;
		this.platCy = platCy;
		this.payType = payType;
		this.bankCode = bankCode;
		this.ip = ip;
	}
	private String userId;
	private String orderId;
	private String amount;
	private String platCy;
	private String payType;
	private String bankCode;
	private String ip;
}
