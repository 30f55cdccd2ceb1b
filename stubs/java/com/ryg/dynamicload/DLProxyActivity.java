/*
 * Stand-in for the plug-in framework's proxy activity: the real activity the system runs. It
 * creates the screen named in its intent, hands itself in and forwards the lifecycle.
 */
package com.ryg.dynamicload;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ryg.dynamicload.internal.DLIntent;

public class DLProxyActivity extends Activity {
	private DLBasePluginActivity mRemoteActivity;

	public DLBasePluginActivity getRemoteActivity() {
		return mRemoteActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The class is loaded with this app's own class loader and the package extra is
			// ignored, unlike the library's proxy, which loads it from the named plug-in package.
			mRemoteActivity = (DLBasePluginActivity) Class.forName(getIntent().getStringExtra(DLIntent.EXTRA_CLASS))
					.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		mRemoteActivity.attach(this);
		mRemoteActivity.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mRemoteActivity.onResume();
	}

	@Override
	protected void onDestroy() {
		mRemoteActivity.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mRemoteActivity.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mRemoteActivity.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {
		mRemoteActivity.onBackPressed();
	}
}
