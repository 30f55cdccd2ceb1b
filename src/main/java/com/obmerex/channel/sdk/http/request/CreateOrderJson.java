/*
 * Holds one order request as ten strings that are set only in the constructor. There are no
 * getters or setters, so an object's values cannot change after it is built.
 */
package com.obmerex.channel.sdk.http.request;

/**
 * Carries the order the game asks for: amount in fen, names, ids and extras.
 */
public class CreateOrderJson {
	/**
	 * Arguments follow field order and are all strings. The amount is passed as text, not as a
	 * number.
	 */
	public CreateOrderJson(String userId, String amount, String appName, String appOrderId, String appUserId, String appUserName, String productId, String productName, String productContent, String ext) {
		super();
		this.userId = userId;
		this.amount = amount;
		this.appName = appName;
		this.appOrderId = appOrderId;
		this.appUserId = appUserId;
		this.appUserName = appUserName;
		this.productId = productId;
		this.productName = productName;
		this.productContent = productContent;
		this.ext = ext;
	}
	private String userId;
	private String amount;
	private String appName;
	private String appOrderId;
	private String appUserId;
	private String appUserName;
	private String productId;
	private String productName;
	private String productContent;
	private String ext;
}
