/*
 * Opens the named preferences file in private mode on every call, then reads or writes one typed
 * value. Callers share state only through the file name and key, as the yysdk_pref reads in
 * StatisticalUtil do.
 */
package com.obmerex.channel.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in a named SharedPreferences file.
 */
public class SPManager {
	private static SharedPreferences sp(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/**
	 * Returns defValue when the key is absent. Reading a key that was stored with another type
	 * throws ClassCastException.
	 */
	public static String read(Context context, String file, String key, String defValue) {
		return sp(context, file).getString(key, defValue);
	}

	public static int read(Context context, String file, String key, int defValue) {
		return sp(context, file).getInt(key, defValue);
	}

	public static boolean read(Context context, String file, String key, boolean defValue) {
		return sp(context, file).getBoolean(key, defValue);
	}

	public static void write(Context context, String file, String key, String value) {
		// commit writes synchronously and its success flag is dropped, so a read right after the
		// call already sees the value.
		sp(context, file).edit().putString(key, value).commit();
	}

	public static void write(Context context, String file, String key, int value) {
		sp(context, file).edit().putInt(key, value).commit();
	}

	public static void write(Context context, String file, String key, boolean value) {
		sp(context, file).edit().putBoolean(key, value).commit();
	}

	/**
	 * Removes every key in the file, including keys written by other code that uses the same file
	 * name.
	 */
	public static void clear(Context context, String file) {
		sp(context, file).edit().clear().commit();
	}
}
