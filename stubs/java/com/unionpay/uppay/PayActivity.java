/*
 * Stand-in for the pay SDKs' pay screen (billing, not rebuilt): it asks for nothing and at once
 * returns the answer the calling stand-in put into its intent, as the activity result.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	public static final String EXTRA_RESULT_CODE = "stub.resultCode";
	public static final String EXTRA_ANSWER = "stub.answer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtras(getIntent().getBundleExtra(EXTRA_ANSWER));
		setResult(getIntent().getIntExtra(EXTRA_RESULT_CODE, RESULT_OK), data);
		finish();
	}

	/** Starts this screen for a result, with the answer it is to give. */
	public static void start(Activity activity, int resultCode, Bundle answer, int requestCode) {
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra(EXTRA_RESULT_CODE, resultCode);
		intent.putExtra(EXTRA_ANSWER, answer);
		activity.startActivityForResult(intent, requestCode);
	}
}
