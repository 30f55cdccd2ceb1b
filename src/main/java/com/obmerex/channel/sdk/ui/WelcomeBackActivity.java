/*
 * Shows a welcome-back dialog near the top of the screen that closes itself after three seconds,
 * and can first log in again with the stored user name and password. The login response arrives
 * off the UI thread and is handed to the handler as messages. LOGIN_SUCCESS saves the returned
 * user fields and decides whether a phone bind or an ad should follow; login and signature
 * failures reopen the login screen. When the host has a loginCallBack, it receives the raw JSON
 * and answers through onSuccess or onFail, which feed the same handler. Flags set along the way
 * are read in onDestroy, which opens the next screen and tells the host about a failed login.
 */
package com.obmerex.channel.sdk.ui;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.channel.sdk.GameChannelAPI;
import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.request.LoginJson;
import com.obmerex.channel.sdk.http.response.LoginResultJson;
import com.obmerex.channel.sdk.util.HttpHelper;
import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.SPManager;
import com.obmerex.channel.sdk.util.StatisticalUtil;
import com.obmerex.channel.sdk.util.T;
import com.google.gson.Gson;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class WelcomeBackActivity extends BaseDialogActivity implements GameChannelAPI.VerifySignCallBack {
	/**
	 * Handler message codes. For LOGINS_FAIL, arg1 carries the server code, or -1 for network and
	 * parse errors.
	 */
	private static final int LOGIN_SUCCESS = 35;
	private static final int LOGINS_FAIL = 36;
	private static final int ACTIVITY_FINISH = 37;
	private static final int SIGN_FAIL = 38;
	public static final String IS_NEED_BIND_PHONE = "is_need_bind_phone";
	public static final String IS_NEED_LOGIN = "is_need_login";
	private String tag = WelcomeBackActivity.class.getSimpleName();
	private TextView tv_username;
	private TextView tv_switch_account;
	private ImageView iv_setting;
	private boolean is_need_bind_phone = false;//是否需要绑定手机
	private int is_forget_password = 0;//是否需要强制修改密码
	/**
	 * True only while a login started here is still unresolved; onDestroy then calls the host's
	 * loginCallBack.onFail. Every path that hands control to another screen clears it first.
	 */
	private boolean is_need_login_fail_call = false;
	private String ad_image_url = "";//需要跳转到广告
	private String ad_click_url = "";
	private ImageView tv_welcome_loading_image;
	private View tv_welcome_loading_text;
	private View tv_welcome_msg;

	private boolean isLoading = false;
	/**
	 * Created during field initialisation on the UI thread, so every message is handled there and
	 * view updates are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				// result is assigned in login's onResponse before onSuccess can send
				// LOGIN_SUCCESS, so it is set by the time this runs.
				SPManager.write(that, "yysdk_pref", "userId", result.userId);
				SPManager.write(that, "yysdk_pref", "userName", result.userName);
				SPManager.write(that, "yysdk_pref", "userNickName", result.nickName);
				SPManager.write(that, "yysdk_pref", "sign", result.sign);
				SPManager.write(that, "yysdk_pref", "loginTime", result.loginTime);

				StatisticalUtil.updateMobileInfo(that);

				// Without a phone number a bind is needed, and the ad fields are replaced or
				// cleared. With a phone number they are overwritten only when the server sends an
				// ad picture; otherwise the values from the intent are kept.
				if (TextUtils.isEmpty(result.phone)) {
					is_need_bind_phone = true;
					if (result.sdkAd != null && !TextUtils.isEmpty(result.sdkAd.getPicUrl())) {
						ad_image_url = result.sdkAd.getPicUrl();
						ad_click_url = result.sdkAd.getClickUrl();
					} else {
						ad_image_url = "";
						ad_click_url = "";
					}
				} else {
					if (result.sdkAd != null && !TextUtils.isEmpty(result.sdkAd.getPicUrl())) {
						ad_image_url = result.sdkAd.getPicUrl();
						ad_click_url = result.sdkAd.getClickUrl();
					}
				}

				is_forget_password = result.isResetPwd;
				setSettingClick();
				isLoading = false;
				loadingAnimation.stop();
				// isLoading is false now, so this hides the loading views and shows the welcome
				// text in landscape, or hides everything in portrait.
				setOrientation(getHostResources().getConfiguration().orientation);
				handler.sendEmptyMessageDelayed(ACTIVITY_FINISH, 3000);
				break;
			case LOGINS_FAIL:
				T.show(that, (String) msg.obj);
				// Server codes 1 and 8 reopen the login screen and clear the flags, so onDestroy
				// opens no bind or ad screen and does not report failure. Any other code,
				// including -1, just finishes with is_need_login_fail_call still true, so the
				// host's onFail is called.
				if (msg.arg1 == 1 || msg.arg1 == 8) {
					is_need_login_fail_call = false;
					DLPluginManager pluginManager = DLPluginManager.getInstance(that);
					DLIntent intent = new DLIntent("com.obmerex.channel.sdk", LoginActivity.class);
					pluginManager.startPluginActivity(that, intent);
					is_need_bind_phone = false;
					is_forget_password = 0;
					ad_image_url = "";
				}
				finish();
				break;
			case ACTIVITY_FINISH:
				finish();
				break;
			// The host rejected the login through onFail, so the user is sent back to the login
			// screen. The flags are cleared so onDestroy neither opens another screen nor reports
			// failure a second time.
			case SIGN_FAIL:
				T.show(that, "验签失败，请您重新登录");
				DLPluginManager pluginManager = DLPluginManager.getInstance(that);
				DLIntent intent = new DLIntent("com.obmerex.channel.sdk", LoginActivity.class);
				pluginManager.startPluginActivity(that, intent);
				is_need_login_fail_call = false;
				is_need_bind_phone = false;
				is_forget_password = 0;
				ad_image_url = "";
				finish();
				break;
			}
		}
	};
	private LoginResultJson.Result result;
	AnimationDrawable loadingAnimation;

	@Override
	void oncreate() {
		setSize(0.85, 0.75);
		setContentView(R.layout.gc_activity_welcomeback);
		initView();

		setOrientation(getHostResources().getConfiguration().orientation);

		// Pins the dialog to the top edge, 10dp down, after setContentView has sized it.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		lp.y = getResources().getDimensionPixelSize(R.dimen.gc_dimen_dp10);
		dialogWindow.setAttributes(lp);
	}

	private void initView() {
		tv_welcome_msg = findViewById(R.id.tv_welcome_msg);
		tv_welcome_loading_image = (ImageView) findViewById(R.id.tv_welcome_loading_image);
		tv_welcome_loading_text = findViewById(R.id.tv_welcome_loading_text);

		// These may be null; onDestroy checks them with TextUtils.isEmpty, which accepts null.
		ad_image_url = getIntent().getStringExtra("ad_image_url");
		ad_click_url = getIntent().getStringExtra("ad_open_url");

		// The image's background must be an AnimationDrawable, or this cast throws.
		loadingAnimation = (AnimationDrawable) tv_welcome_loading_image.getBackground();

		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the failure report and hands the bind and ad data to the settings screen,
				// so onDestroy does not open those screens as well.
				is_need_login_fail_call = false;
				DLPluginManager pluginManager = DLPluginManager.getInstance(that);
				DLIntent intent = new DLIntent("com.obmerex.channel.sdk", SettingActivity.class);
				intent.putExtra("IS_FORGET_PASSWORD", is_forget_password);
				intent.putExtra(IS_NEED_BIND_PHONE, is_need_bind_phone);
				intent.putExtra("ad_image_url", ad_image_url);
				intent.putExtra("ad_open_url", ad_click_url);
				pluginManager.startPluginActivity(that, intent);
				is_need_bind_phone = false;
				ad_image_url = "";
				handler.sendEmptyMessage(ACTIVITY_FINISH);
			}
		});

		boolean isNeedLogin = getIntent().getBooleanExtra(IS_NEED_LOGIN, false);
		if (isNeedLogin) {
			is_need_login_fail_call = true;
			login();
			// loading
			tv_welcome_msg.setVisibility(View.GONE);
			// isLoading was set by login(), so setOrientation in oncreate then shows the loading
			// views.
			loadingAnimation.start();
		} else {
			tv_welcome_loading_text.setVisibility(View.GONE);
			tv_welcome_loading_image.setVisibility(View.GONE);
			is_need_bind_phone = getIntent().getBooleanExtra(IS_NEED_BIND_PHONE, false);
			is_forget_password = getIntent().getIntExtra("IS_FORGET_PASSWORD", 0);

			// Makes the settings icon active at once; in the login path this waits for
			// LOGIN_SUCCESS.
			setSettingClick();
			handler.sendEmptyMessageDelayed(ACTIVITY_FINISH, 3000);
		}

		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_switch_account = (TextView) findViewById(R.id.tv_switch_account);
		tv_switch_account.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_need_login_fail_call = false;
				DLPluginManager pluginManager = DLPluginManager.getInstance(that);
				DLIntent intent = new DLIntent("com.obmerex.channel.sdk", LoginActivity.class);
				pluginManager.startPluginActivity(that, intent);
				is_need_bind_phone = false;
				ad_image_url = "";
				handler.sendEmptyMessage(ACTIVITY_FINISH);
			}
		});

		// In the login path this shows the nickname saved by an earlier session, because
		// LOGIN_SUCCESS writes the new one afterwards without refreshing the view.
		String username = SPManager.read(that, "yysdk_pref", "userNickName", "");
		tv_username.setText(username);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		boolean isNotWarnBind = SPManager.read(that, "yysdk_pref", "notBindPhone", false);
		// A needed phone bind takes priority, unless the stored notBindPhone preference is true,
		// and it receives the ad data too. Otherwise a non-empty ad picture opens the ad screen.
		if (is_need_bind_phone && !isNotWarnBind) {
			SPManager.write(that, "yysdk_pref", "notBindPhone", false);
			DLPluginManager pluginManager = DLPluginManager.getInstance(that);
			DLIntent intent = new DLIntent("com.obmerex.channel.sdk", BindPhoneActivity.class);
			intent.putExtra("ad_image_url", ad_image_url);
			intent.putExtra("ad_open_url", ad_click_url);
			pluginManager.startPluginActivity(that, intent);
		} else if (!TextUtils.isEmpty(ad_image_url)) {
			DLPluginManager pluginManager = DLPluginManager.getInstance(that);
			DLIntent intent = new DLIntent("com.obmerex.channel.sdk", ADActivity.class);
			intent.putExtra("ad_image_url", ad_image_url);
			intent.putExtra("ad_open_url", ad_click_url);
			pluginManager.startPluginActivity(that, intent);

		}
		if (is_need_login_fail_call && HttpHelper.getInstance(that).loginCallBack != null) {
			HttpHelper.getInstance(that).loginCallBack.onFail();
		}
		// Detaches this activity from the sign check so the host cannot call onSuccess or onFail
		// on a destroyed dialog.
		HttpHelper.getInstance(that).signCallBack = null;

		Http.cancel(that, tag);
		super.onDestroy();
	}

	private void login() {
		isLoading = true;
		// The saved user name is sent as the phone field of the login request.
		String phone = SPManager.read(that, "yysdk_pref", "userName", "");
		String password = SPManager.read(that, "yysdk_pref", "password", "");

		LoginJson json = new LoginJson(phone, password);
		String s = new Gson().toJson(json);
		Http.postJson(that, Constants.URL_LOGIN, s, "LoginActivity", new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				L.i("LoginActivity", response.toString());
				String json = response.body().string();
				L.i("LoginActivity", "onResponse json:" + json);
				try {
					LoginResultJson resultJson = new Gson().fromJson(json, LoginResultJson.class);
					if (resultJson != null) {
						result = resultJson.getResult();
						if (result != null) {
							// Code 0 is success. If the host registered a loginCallBack, this
							// activity becomes its signCallBack and the host decides through
							// onSuccess or onFail; otherwise onSuccess is called directly.
							if (result.code == 0) {
								if (HttpHelper.getInstance(that).loginCallBack != null) {
									HttpHelper.getInstance(that).signCallBack = WelcomeBackActivity.this;
									HttpHelper.getInstance(that).loginCallBack.onSuccess(json);
								} else {
									onSuccess();
								}
							} else {
								// 显示错误信息
								handler.sendMessage(handler.obtainMessage(LOGINS_FAIL, result.code, -1, result.msg));
							}
						}
					}
					// A missing body or missing result falls through to the generic busy message;
					// a non-null result has already been handled above.
					if (resultJson == null || resultJson.getResult() == null) {
						handler.sendMessage(handler.obtainMessage(LOGINS_FAIL, -1, -1, "当前网络繁忙"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(LOGINS_FAIL, -1, -1, "当前网络繁忙"));
				}
			}

			@Override
			public void onFailure(Request request, IOException exception) {
				L.i("LoginActivity", "onFailure: " + request.toString() + " Exception:" + exception.toString());
				handler.sendMessage(handler.obtainMessage(LOGINS_FAIL, -1, -1, "当前网络繁忙"));
			}
		});
	}

	@Override
	public void onSuccess() {
		is_need_login_fail_call = false;
		handler.sendEmptyMessage(LOGIN_SUCCESS);
	}

	@Override
	public void onFail() {
		handler.sendEmptyMessage(SIGN_FAIL);
	}

	private void setSettingClick() {
		iv_setting.setImageResource(R.drawable.gc_iv_setting_pre);
		iv_setting.setClickable(true);
	}

	/**
	 * Portrait never shows the welcome text and shows only the spinner image while loading.
	 * Landscape shows the image with its text while loading, and the welcome text afterwards.
	 * Other orientation values change nothing.
	 */
	private void setOrientation(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (isLoading) {
				tv_welcome_msg.setVisibility(View.GONE);
				tv_welcome_loading_text.setVisibility(View.GONE);
				tv_welcome_loading_image.setVisibility(View.VISIBLE);
			} else {
				tv_welcome_msg.setVisibility(View.GONE);
				tv_welcome_loading_text.setVisibility(View.GONE);
				tv_welcome_loading_image.setVisibility(View.GONE);
			}
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (isLoading) {
				tv_welcome_msg.setVisibility(View.GONE);
				tv_welcome_loading_text.setVisibility(View.VISIBLE);
				tv_welcome_loading_image.setVisibility(View.VISIBLE);
			} else {
				tv_welcome_msg.setVisibility(View.VISIBLE);
				tv_welcome_loading_text.setVisibility(View.GONE);
				tv_welcome_loading_image.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-runs the visibility table for the new orientation; it only works if the activity is
		// kept alive across rotation.
		setOrientation(newConfig.orientation);

		super.onConfigurationChanged(newConfig);
	}
}
