/*
 * Stand-in for Alipay's pay SDK (billing, not rebuilt): answers unpaid with Alipay's result string.
 * Only a test's own call to setResultStatus may make it answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String resultStatus = "4000";

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean showLoading) {
		return "resultStatus={" + resultStatus + "};memo={" + ("9000".equals(resultStatus) ? "" : "未支付")
				+ "};result={" + payInfo + "}";
	}
}
