/*
 * Stand-in for the host's plug-in framework (com.ryg.dynamicload), which is not served: a screen
 * object that the proxy activity creates. It is not run by the system; the proxy hands itself in
 * as that / mProxyActivity and forwards its lifecycle, and the Activity calls a screen makes on
 * itself go to the proxy.
 */
package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class DLBasePluginActivity extends Activity {
	protected Activity mProxyActivity;
	protected Activity that;

	public void attach(Activity proxyActivity) {
		mProxyActivity = proxyActivity;
		that = proxyActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onBackPressed() {
		that.finish();
	}

	@Override
	public void setContentView(int layoutResID) {
		that.setContentView(layoutResID);
	}

	@Override
	public <T extends View> T findViewById(int id) {
		return that.findViewById(id);
	}

	@Override
	public Intent getIntent() {
		return that.getIntent();
	}

	@Override
	public void finish() {
		that.finish();
	}

	@Override
	public Window getWindow() {
		return that.getWindow();
	}

	@Override
	public Resources getResources() {
		return that.getResources();
	}

	/** The host's resources; plug-in and host share one APK here. */
	public Resources getHostResources() {
		return that.getResources();
	}
}
