/*
 * Stand-in for the plug-in framework's manager: starts a screen in the proxy activity.
 */
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ryg.dynamicload.DLProxyActivity;

public class DLPluginManager {
	private static final DLPluginManager sInstance = new DLPluginManager();

	public static DLPluginManager getInstance(Context context) {
		return sInstance;
	}

	public void startPluginActivity(Context context, DLIntent dlIntent) {
		// No lookup of the plug-in package first, unlike the library's manager.
		Intent intent = new Intent(dlIntent);
		intent.setClass(context, DLProxyActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
