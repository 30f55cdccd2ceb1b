/*
 * Stand-in for ipaynow's pay SDK (billing, not rebuilt): answers respCode "02" (cancelled, unpaid)
 * through the pay screen's activity result. Only a test's own call to setRespCode may make it
 * answer otherwise.
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.os.Bundle;

import com.unionpay.uppay.PayActivity;

public class IpaynowPlugin {
	private static String respCode = "02";

	public static void setRespCode(String code) {
		respCode = code;
	}

	public static void setPayLoading(Object loading) {
	}

	public static void pay(Activity activity, String data) {
		Bundle answer = new Bundle();
		answer.putString("respCode", respCode);
		answer.putString("errorCode", "00".equals(respCode) ? "" : "PE002");
		answer.putString("respMsg", "00".equals(respCode) ? "" : "未支付");
		answer.putString("data", data);
		PayActivity.start(activity, Activity.RESULT_OK, answer, 11);
	}
}
