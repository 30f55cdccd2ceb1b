/*
 * Stand-in for the plug-in framework's intent: names the plug-in package and screen class.
 */
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
	public static final String EXTRA_CLASS = "dl.extra.class";
	public static final String EXTRA_PACKAGE = "dl.extra.package";

	public DLIntent(String pluginPackage, Class<?> clazz) {
		putExtra(EXTRA_PACKAGE, pluginPackage);
		putExtra(EXTRA_CLASS, clazz.getName());
	}
}
