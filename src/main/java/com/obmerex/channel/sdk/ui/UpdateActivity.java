/*
 * Shows an update prompt whose layout depends on whether the update is forced. oncreate reads the
 * forced flag, APK URL and version from the intent before initView, which shows either the forced
 * panel or the optional panel. On the optional panel, accept and cancel each log a statistics
 * event and then close the dialog. The forced button only starts the download, and the empty
 * onBackPressed keeps the back key from closing the prompt.
 */
package com.obmerex.channel.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.SPManager;
import com.obmerex.channel.sdk.util.StatisticalUtil;

public class UpdateActivity extends BaseDialogActivity implements View.OnClickListener {

	private Button btn_cancel;
	private Button btn_ok;

	private boolean isForce;
	private String apkUrl, version;
	public static final String VERSION = "version";
	public static final String ISFORCE = "isforce";
	public static final String APKURL = "apkUrl";
	private LinearLayout ll_force;
	private LinearLayout ll_unforce;
	private Button btn_force_ok;
	private String tag = "UpdateActivity";

	@Override
	void oncreate() {
		setContentView(R.layout.gc_activity_update);
		Intent data = getIntent();
		// Without an intent, isForce stays false and the optional panel is shown.
		if (data !=  null) {
			isForce = data.getBooleanExtra(ISFORCE, false);
			apkUrl = data.getStringExtra(APKURL);
			version = data.getStringExtra(VERSION);
		}

		initView();

	}

	private void initView() {

		ll_unforce = (LinearLayout) findViewById(R.id.ll_unforce);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		ll_force = (LinearLayout) findViewById(R.id.ll_force);
		btn_force_ok = (Button) findViewById(R.id.btn_force_ok);
		btn_force_ok.setOnClickListener(this);
		// Exactly one of the two panels is visible.
		if (isForce) {
			ll_force.setVisibility(View.VISIBLE);
			ll_unforce.setVisibility(View.GONE);
		} else {
			ll_force.setVisibility(View.GONE);
			ll_unforce.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			StatisticalUtil.updateEvent(that,StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.CLICK_RECOMMEND_UPDATE);
			startDownload();
			that.finish();
			break;
		case R.id.btn_cancel:
			StatisticalUtil.updateEvent(that,StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.CANCEL_RECOMMEND_UPDATE);
			that.finish();
			break;
		case R.id.btn_force_ok:
			// The forced path does not finish the activity, so the prompt stays open after the
			// viewer is launched.
			startDownload();
			break;

		default:
			break;
		}

	}

	
	/**
	 * Saves the offered version and opens the APK URL in a viewer.
	 */
	private void startDownload() {
		// The version is saved even when the URL is empty and nothing opens.
		SPManager.write(that,"yysdk_pref","version", version);
		L.i(tag,"apkurl:"+apkUrl);
		if(!TextUtils.isEmpty(apkUrl)){
			// ACTION_VIEW hands the URL to whatever app handles it, such as a browser.
			Intent intent = new Intent(Intent.ACTION_VIEW,  
				Uri.parse(apkUrl));
			that.startActivity(intent);
		}
	}

	/**
	 * Left empty so the back key cannot dismiss the prompt, which matters for forced updates.
	 */
	public void onBackPressed() {

	}

}
