/*
 * Stand-in for heepay's pay SDK (billing, not rebuilt): answers respCode "-1" (failed, unpaid)
 * with result code 4128 through the pay screen's activity result. Only a test's own call to
 * setRespCode may make it answer otherwise.
 */
package com.pribetra.plugin.api;

import android.app.Activity;
import android.os.Bundle;

import com.unionpay.uppay.PayActivity;

public class PribetraPlugin {
	private static String respCode = "-1";

	public static void setRespCode(String code) {
		respCode = code;
	}

	public static void pay(Activity activity, String data) {
		Bundle answer = new Bundle();
		answer.putString("respCode", respCode);
		answer.putString("data", data);
		PayActivity.start(activity, 4128, answer, 12);
	}
}
