/*
 * Stand-in for UnionPay's pay SDK (billing, not rebuilt): answers pay_result "cancel" (unpaid)
 * through the pay screen's activity result. Only a test's own call to setPayResult may make it
 * answer otherwise.
 */
package com.unionpay;

import android.app.Activity;
import android.os.Bundle;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
	private static String payResult = "cancel";

	public static void setPayResult(String result) {
		payResult = result;
	}

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String tn, String mode) {
		Bundle answer = new Bundle();
		answer.putString("pay_result", payResult);
		answer.putString("tn", tn);
		PayActivity.start(activity, Activity.RESULT_OK, answer, 10);
		return 0;
	}
}
