/*
 * Logs at info level only when BuildConfig.DEBUG is set; in other builds each call does nothing.
 */
package com.obmerex.channel.sdk.util;

import android.util.Log;

import com.obmerex.channel.sdk.BuildConfig;

public class L {
	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
