/*
 * Builds small JSON reports from the user saved in yysdk_pref and posts each one with
 * Http.postJson under this class's tag. Both kinds of report share one callback that only logs the
 * outcome, so a failure never reaches the caller. Event reports add the enum constant's name, and
 * device reports add maker, model, OS release, screen size, network type and the first IPv4
 * address.
 */
package com.obmerex.channel.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.http.Http;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Sends click events and the device's details to the statistics paths. Failures are only logged.
 */
public class StatisticalUtil {
	private static final String TAG = "StatisticalUtil";

	/**
	 * Each constant's name() is sent as opType exactly as written, so renaming a constant changes
	 * what the server receives.
	 */
	public enum USER_DEVICE_BASIC_OPTYPE {
		SDK_LOGIN, CLICK_FORGET_PASSWORD, QUICKREGISTER, MOBILE_SIGH_UP, LOGIN_NOW, USERNAME_REGISTER,
		USERNAME_SIGH_UP, MOBILE_REGISTER, SDK_FORGET_PASSWORD_SUBMIT, BIND_MOBILE_WINDOW, SDK_BIND_MOBILE,
		NOT_PROMPT_BIND_MOBILE, SDK_CLICK_AD, CLICK_RECOMMEND_UPDATE, CANCEL_RECOMMEND_UPDATE
	}

	/**
	 * Absent values are sent as empty strings, so a report made before sign-in still carries all
	 * three keys.
	 */
	private static JsonObject user(Context context) {
		JsonObject json = new JsonObject();
		json.addProperty("userId", SPManager.read(context, "yysdk_pref", "userId", ""));
		json.addProperty("userName", SPManager.read(context, "yysdk_pref", "userName", ""));
		json.addProperty("deviceId", SPManager.read(context, "yysdk_pref", "deviceId", ""));
		return json;
	}

	public static void updateEvent(Context context, USER_DEVICE_BASIC_OPTYPE opType) {
		JsonObject json = user(context);
		json.addProperty("opType", opType.name());
		Http.postJson(context, Constants.URL_STATISTICAL_EVENT, json.toString(), TAG, LOG_CALLBACK);
	}

	public static void updateMobileInfo(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		JsonObject json = user(context);
		json.addProperty("brand", Build.MANUFACTURER);
		json.addProperty("model", Build.MODEL);
		json.addProperty("osVersion", Build.VERSION.RELEASE);
		// Width by height in pixels as the current resources report them, for example 1080x1920.
		json.addProperty("resolution", dm.widthPixels + "x" + dm.heightPixels);
		// Anything other than a connected Wi-Fi network is reported as mobile, including having no
		// network at all.
		json.addProperty("network", NetUtil.isWifi(context) ? "wifi" : "mobile");
		json.addProperty("ip", PhoneUtil.getIpAddress());
		Http.postJson(context, Constants.URL_STATISTICAL_DEVICE, json.toString(), TAG, LOG_CALLBACK);
	}

	/**
	 * Declared after the methods, but as a static final it is set during class initialisation,
	 * before any of them can run.
	 */
	private static final Callback LOG_CALLBACK = new Callback() {
		@Override
		public void onFailure(Request request, IOException e) {
			L.i(TAG, "onFailure: " + request.toString() + " Exception:" + e.toString());
		}

		@Override
		public void onResponse(Response response) throws IOException {
			// string() reads and closes the body. It runs for any response that arrives, including
			// error status codes.
			L.i(TAG, "onResponse json:" + response.body().string());
		}
	};
}
