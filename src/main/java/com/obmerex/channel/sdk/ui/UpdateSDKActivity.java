/*
 * Shows an update dialog that downloads an APK from the URL in the launching intent, shows
 * progress as a percentage in the message view, and on success writes the file under the disk
 * cache folder and then kills the process. oncreate reads the extras, and initView picks which
 * button row to show from the force flag and whether the network is Wi-Fi. A forced update on
 * Wi-Fi starts downloading at once. onClick, update and the response callbacks all toggle the same
 * message view and two button rows: no buttons while downloading, and the row that matches isForce
 * comes back after a failure.
 */
package com.obmerex.channel.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.UIProgressResponseListener;
import com.obmerex.channel.sdk.util.FileUtil;
import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.NetUtil;
import com.obmerex.channel.sdk.util.T;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;

public class UpdateSDKActivity extends BaseDialogActivity implements View.OnClickListener {

	/**
	 * Intent extra keys read in oncreate; the launcher of this activity must put them.
	 */
	public static final String APKURL = "apkUrl";
	public static final String ISFORCE = "isForce";
	/**
	 * Passed both to Http.cancel and Http.download in update, so every download this dialog starts
	 * shares one tag.
	 */
	private static String tag = UpdateSDKActivity.class.getSimpleName();
	private String apkUrl;
	private boolean isForce;
	private TextView tv_message;
	private LinearLayout ll_unforce;
	private Button btn_cancel;
	private Button btn_ok;
	private LinearLayout ll_force;
	private Button btn_force_ok;

	@Override
	void oncreate() {
		setContentView(R.layout.gc_activity_update);
		Intent data = getIntent();
		// With no intent, apkUrl stays null and isForce stays false, so initView shows the
		// optional prompt.
		if (data != null) {
			apkUrl = data.getStringExtra(APKURL);
			isForce = data.getBooleanExtra(ISFORCE, false);
		}
		initView();
	}

	private void initView() {
		tv_message = (TextView) findViewById(R.id.tv_message);
		ll_unforce = (LinearLayout) findViewById(R.id.ll_unforce);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		ll_force = (LinearLayout) findViewById(R.id.ll_force);
		btn_force_ok = (Button) findViewById(R.id.btn_force_ok);
		btn_force_ok.setOnClickListener(this);

		// Forced on Wi-Fi downloads immediately and hides both rows. Forced on mobile data shows
		// only the single confirm button, so there is no cancel. Optional shows the confirm/cancel
		// row on any network; only the message differs.
		if (isForce) {
			if (NetUtil.isWifi(that)) {
				tv_message.setText("加载中0%,请您耐心等候...");
				update(apkUrl);

				ll_force.setVisibility(View.GONE);
				ll_unforce.setVisibility(View.GONE);
			} else {
				tv_message.setText("当前网络为2/3/4G，土豪请点确定");
				ll_force.setVisibility(View.VISIBLE);
				ll_unforce.setVisibility(View.GONE);
			}
		} else {
			if (NetUtil.isWifi(that)) {
				tv_message.setText("版本有更新，是否确定更新");
				ll_force.setVisibility(View.GONE);
				ll_unforce.setVisibility(View.VISIBLE);
			} else {
				tv_message.setText("当前网络为2/3/4G，土豪请点确定");
				ll_force.setVisibility(View.GONE);
				ll_unforce.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			tv_message.setText("加载中0%,请您耐心等候...");
			update(apkUrl);

			ll_force.setVisibility(View.GONE);
			ll_unforce.setVisibility(View.GONE);

		} else if (id == R.id.btn_cancel) {
			that.finish();

		} else if (id == R.id.btn_force_ok) {
			tv_message.setText("加载中0%,请您耐心等候...");
			update(apkUrl);

			ll_force.setVisibility(View.GONE);
			ll_unforce.setVisibility(View.GONE);
		}
	}

	private void update(String url) {
		// Runs before each new download with the same tag, so a retry after a failure first
		// cancels whatever this dialog started earlier.
		Http.cancel(that, tag);
		// Fixed file name inside a "plugins" subfolder of getDiskCacheDir, so each successful
		// update overwrites the previous APK at the same path.
		final String path = new File(getDiskCacheDir(that) + File.separator + "plugins" + File.separator,
				"channelsdk2.apk").getAbsolutePath();
		Http.download(that, url, path, tag, new UIProgressResponseListener() {
			@Override
			public void onUIResponseProgress(long bytesRead, long contentLength, boolean done) {
				// An unknown or zero length would divide by zero, so the last message is left as
				// it is. Example: 512 of 2048 bytes gives 100*512/2048 = 25; multiplying first
				// keeps long division from truncating to 0.
				if (contentLength <= 0) {
					return;
				}
				String msg = "加载中" + 100 * bytesRead / contentLength + " %,请您耐心等候...";
				tv_message.setText(msg);
			}
		}, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// let the user retry instead of leaving the dialog without buttons
				that.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_message.setText("更新异常，请您重试");

						if (isForce) {
							ll_force.setVisibility(View.VISIBLE);
							ll_unforce.setVisibility(View.GONE);
						} else {
							ll_force.setVisibility(View.GONE);
							ll_unforce.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					ResponseBody body = response.body();
					// The whole body is read into memory before anything is written to disk.
					byte[] bytes = body.bytes();

					L.i("TAG", "更新完成");

					try {
						FileUtil.writeFile(bytes, path);
					} catch (Exception e) {
						e.printStackTrace();
						// A write error is sent through the same failure path, so the user gets
						// the retry buttons back instead of a dialog stuck at its last percentage.
						onFailure(response.request(), new IOException(e));
						return;
					}

					// OkHttp callbacks run off the main thread, so the toast and exit are posted
					// to the UI thread.
					that.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							T.show(that, "更新完成");
							quit();
						}
					});
				} else {
					// Closes the unread body of a failed response before switching back to the
					// retry state.
					response.body().close();
					that.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_message.setText("更新异常，请您重试");

							if (isForce) {
								ll_force.setVisibility(View.VISIBLE);
								ll_unforce.setVisibility(View.GONE);
							} else {
								ll_force.setVisibility(View.GONE);
								ll_unforce.setVisibility(View.VISIBLE);
							}

						}
					});
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public File getDiskCacheDir(Context context) {
		String cachePath;
		boolean useExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable();
		if (useExternalStorage) {

			StringBuilder sb = new StringBuilder();

			File externalCacheDir = context.getExternalCacheDir();
			if (externalCacheDir != null) {
				sb.append(externalCacheDir.getAbsolutePath()).append("/plug/.plugins").append(File.separator);
			} else {
				sb.append(Environment.getExternalStorageDirectory().getPath()).append("/Android/data/")
						.append(context.getPackageName()).append("/plug/.plugins").append(File.separator);
			}

			cachePath = sb.toString();
		} else {
			cachePath = context.getCacheDir().getPath() + "/plug/.plugins" + File.separator;
		}
		File file = new File(cachePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Does not call super, so the back key does nothing; the dialog closes only through cancel or
	 * the process exit after a successful download.
	 */
	public void onBackPressed() {

	}

	/**
	 * Ends the whole app process, not just this activity.
	 */
	private void quit() {
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
	}
}
