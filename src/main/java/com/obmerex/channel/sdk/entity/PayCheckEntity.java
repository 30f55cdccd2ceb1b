/*
 * Describes one payment choice: two drawable values, a label and the
 * PayCenterActivity.USERPAY_TYPE it stands for. All four are set at construction and can be
 * changed through setters.
 */
package com.obmerex.channel.sdk.entity;

import com.obmerex.channel.sdk.ui.PayCenterActivity;

public class PayCheckEntity {
	private int leftDrawable;
	private int rightDrawable;
	private String text;
	/**
	 * This uses a nested type of PayCenterActivity, so this entity cannot be built without that
	 * activity class.
	 */
	private PayCenterActivity.USERPAY_TYPE payType;

	public int getLeftDrawable() {
		return leftDrawable;
	}

	public void setLeftDrawable(int leftDrawable) {
		this.leftDrawable = leftDrawable;
	}

	public int getRightDrawable() {
		return rightDrawable;
	}

	public void setRightDrawable(int rightDrawable) {
		this.rightDrawable = rightDrawable;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public PayCenterActivity.USERPAY_TYPE getPayType() {
		return payType;
	}

	public void setPayType(PayCenterActivity.USERPAY_TYPE payType) {
		this.payType = payType;
	}

	/**
	 * Assigns all four fields as given with no checks, so text and payType may stay null.
	 */
	public PayCheckEntity(int leftDrawable, int rightDrawable, String text,
						  PayCenterActivity.USERPAY_TYPE payType) {
		this.leftDrawable = leftDrawable;
		this.rightDrawable = rightDrawable;
		this.text = text;
		this.payType = payType;
	}

}
