/*
 * Runs a dialog-style screen where a user types a phone number, asks the server for a verification
 * code, then logs in (or registers) with that number and code. Both requests go through
 * Http.postJson callbacks. Those callbacks never touch views themselves; they post message codes
 * to one Handler, which updates buttons and opens the next screen. A successful login is kept in
 * the field result. If HttpHelper holds a login callback, this activity becomes its sign callback
 * and waits for onSuccess or onFail; otherwise onSuccess runs at once. The flag
 * is_need_login_fail_call decides whether onDestroy reports a failed login.
 */
package com.obmerex.channel.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmerex.channel.sdk.GameChannelAPI;
import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.request.RegPhoneJson;
import com.obmerex.channel.sdk.http.request.SendVerifyJson;
import com.obmerex.channel.sdk.http.response.LoginResultJson;
import com.obmerex.channel.sdk.http.response.SendVerifyResultJson;
import com.obmerex.channel.sdk.ui.view.ProgressButton;
import com.obmerex.channel.sdk.util.HttpHelper;
import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.NetUtil;
import com.obmerex.channel.sdk.util.SPManager;
import com.obmerex.channel.sdk.util.StatisticalUtil;
import com.obmerex.channel.sdk.util.StringUtil;
import com.obmerex.channel.sdk.util.T;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * 手机验证码登录
 */
public class RegPhoneActivity extends BaseDialogActivity implements GameChannelAPI.VerifySignCallBack {

	private EditText et_phone, et_code;
	private Button btn_send_verify;
	/**
	 * Cooldown in seconds before a new code can be requested; initViews multiplies it by 1000, so
	 * 60 gives a 60000 ms countdown.
	 */
	private int verify_expire_time = 60;
	private TimeCount timeCount;
	private ProgressButton btn_reg;

	/**
	 * Message codes for handler; network callbacks post one of these instead of changing views
	 * directly.
	 */
	private static final int REG_SUCCESS = 33;
	private static final int REG_FAIL = 34;
	private static final int SEND_VERIFY_CODE_SUCCESS = 35;
	private static final int SEND_VERIFY_CODE_FAIL = 36;
	private static final int ACTIVITY_FINISH = 37;
	private static final int ACTIVITY_FINISH_OK = 38;
	private static final int SIGN_FAIL = 39;
	/**
	 * Cleared when the user switches to another screen or login succeeds, so onDestroy does not
	 * report onFail for those exits.
	 */
	private boolean is_need_login_fail_call = true;//关闭界面时是否需要回调登录失败

	private ImageView ib_close;
	private String btnLoginText = "<font color='#8f8f8f'>已有账号？马上</font><font color='#ff8941'>登录</font>";
	private String tag = "RegPhoneActivity";

	/**
	 * Written inside the reg response callback and read later by onSuccess, which the sign
	 * callback may invoke after that response has been handled.
	 */
	private LoginResultJson.Result result;
	/**
	 * Copied from result.isResetPwd and passed to WelcomeBackActivity as IS_FORGET_PASSWORD.
	 */
	private int is_forget_password = 0;
	private String ad_image_url = "";
	private String ad_click_url = "";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REG_SUCCESS:
					btn_reg.successProgress("登录成功");
					// The 500 ms delay keeps the success state on screen briefly before the dialog
					// closes.
					handler.sendEmptyMessageDelayed(ACTIVITY_FINISH_OK, 500);
					break;
				case REG_FAIL:
					// Puts the button back so the user can retry; msg.obj holds either the
					// server's msg or a fixed fallback text.
					btn_reg.reset("进入游戏");
					T.show(that, (String) msg.obj);
					break;
				case SEND_VERIFY_CODE_SUCCESS:
					// The countdown starts only after the server confirms the send; the button
					// stays unclickable from sendVerify until the timer's onFinish.
					timeCount.start();
					T.show(that, "验证码已发送");
					break;
				case SEND_VERIFY_CODE_FAIL:
					// sendVerify disabled the button before the request, so a failure must enable
					// it again.
					btn_send_verify.setClickable(true);
					T.show(that, (String) msg.obj);
					break;
				case ACTIVITY_FINISH:
					finish();
					break;
				case ACTIVITY_FINISH_OK:
					// Closes this screen, then opens WelcomeBackActivity with the ad URLs and
					// reset flag gathered in onSuccess; the URLs stay empty strings when the
					// result had no sdkAd.
					finish();
					//显示账号信息
					DLPluginManager lPluginManagerFinish = DLPluginManager.getInstance(that);
					DLIntent intentFinish = new DLIntent("com.obmerex.channel.sdk", WelcomeBackActivity.class);
					intentFinish.putExtra("ad_image_url", ad_image_url);
					intentFinish.putExtra("ad_open_url", ad_click_url);
					intentFinish.putExtra("IS_FORGET_PASSWORD", is_forget_password);
					lPluginManagerFinish.startPluginActivity(that, intentFinish);
					break;
				// Posted by onFail: sends the user back to LoginActivity and closes this screen.
				case SIGN_FAIL://签名校验失败
					T.show(that, "验签失败，请您重新登录");
					DLPluginManager	lPluginManager = DLPluginManager.getInstance(that);
					DLIntent			intentLogin = new DLIntent("com.obmerex.channel.sdk", LoginActivity.class);
					lPluginManager.startPluginActivity(that, intentLogin);
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	void oncreate() {
		// The layout must be chosen before initViews, because initViews looks up views in
		// whichever layout was set.
		setOrientation(getHostResources().getConfiguration().orientation);
		initViews();
	}

	/**
	 * 根据屏幕方向及定制样式设置布局
	 * @param curOrientation
	 */
	private void setOrientation(int curOrientation){
		// Values 1 and 2 of portrait or landscape pick a bespoke layout and size the dialog to
		// 0.85 by 0.85; any other value uses the default layout without calling setSize. An
		// orientation that is neither portrait nor landscape sets no layout at all.
		if(curOrientation == Configuration.ORIENTATION_PORTRAIT){
			switch (portrait){
				case 1:
					setContentView(R.layout.gc_activity_reg_phone_bespoke_portrait_top);
					setSize(0.85,0.85);
					break;
				case 2:
					setContentView(R.layout.gc_activity_reg_phone_bespoke_portrait_top_circle);
					setSize(0.85,0.85);
					break;
				default:
					setContentView(R.layout.gc_activity_reg_phone);
					break;
			}
		}else if(curOrientation == Configuration.ORIENTATION_LANDSCAPE){
			switch (landscape){
				case 1:
					setContentView(R.layout.gc_activity_reg_phone_bespoke_landscape_left);
					setSize(0.85, 0.85);
					break;
				case 2:
					setContentView(R.layout.gc_activity_reg_phone_bespoke_landscape_right);
					setSize(0.85, 0.85);
					break;
				default:
					setContentView(R.layout.gc_activity_reg_phone);
					break;
			}
		}
	}

	private void initViews() {
		btn_reg = (ProgressButton) findViewById(R.id.btn_reg);
		btn_reg.setText("马上登录");
		btn_reg.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyBoard();
				reg();
				// The event is recorded after reg returns, whether or not its input checks passed.
				StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.MOBILE_SIGH_UP);
			}
		});

		ib_close = (ImageView) findViewById(R.id.ib_close);
		ib_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				that.finish();
			}
		});

		// Total 60 * 1000 = 60000 ms with a 1000 ms tick.
		timeCount = new TimeCount(verify_expire_time * 1000, 1000);// 构造CountDownTimer对象
		btn_send_verify = (Button) findViewById(R.id.btn_send_verify);
		btn_send_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				L.i(tag, "btn_send_verify click...");
				// Moves focus to the code field so the user can type the code once it arrives.
				et_code.requestFocus();
				sendVerify();
			}
		});

		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);

		TextView btn_login = (TextView) findViewById(R.id.btn_login);
		btn_login.setText(Html.fromHtml(btnLoginText));
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.LOGIN_NOW);
				// Cleared before finishing so onDestroy skips the failure callback when moving to
				// the login screen.
				is_need_login_fail_call = false;
				//跳转登录
				DLPluginManager lPluginManager = DLPluginManager.getInstance(that);
				DLIntent intent = new DLIntent("com.obmerex.channel.sdk", LoginActivity.class);
				lPluginManager.startPluginActivity(that, intent);
				that.finish();
			}
		});

		findViewById(R.id.btn_reg_name).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.USERNAME_REGISTER);
				is_need_login_fail_call = false;
				//跳转用户名注册
				DLPluginManager lPluginManager = DLPluginManager.getInstance(that);
				DLIntent intent = new DLIntent("com.obmerex.channel.sdk", RegUsernameActivity.class);
				lPluginManager.startPluginActivity(that, intent);
				that.finish();
			}
		});

		Glide.with(that).load(logo).diskCacheStrategy(DiskCacheStrategy.RESULT).into((ImageView)findViewById(R.id.iv_logo));
	}

	/**
	 * Hides the soft keyboard only when a view has focus, since the call needs that view's window
	 * token.
	 */
	@SuppressLint("NewApi") private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) that.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = that.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 验证码发送
	 */
	protected void sendVerify() {
		if (!NetUtil.isNetworkAvailable(that)) {
			T.show(that, "当前网络不可用");
		} else {
			String phone = et_phone.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				T.show(that, "请填写手机号");
			} else {
				// Only the length is checked, so any 11 characters pass here; the characters
				// themselves are not checked.
				if (phone.length() != 11) {
					T.show(that, "请填写正确的手机号");
				} else {
					// Disabled before the request to block repeated sends; it is enabled again by
					// SEND_VERIFY_CODE_FAIL or the timer's onFinish.
					btn_send_verify.setClickable(false);
					SendVerifyJson json = new SendVerifyJson(phone);
					String s = new Gson().toJson(json);
					L.i(tag, "s:" + s);
					Http.postJson(that, Constants.URL_VERIFY, s, tag, new com.squareup.okhttp.Callback() {
						@Override public void onFailure(Request request,
								IOException e) {
							L.i(tag, "onFailure: " + request.toString() + " Exception:" + e.toString());
							handler.sendMessage(handler.obtainMessage(SEND_VERIFY_CODE_FAIL, "验证码发送失败,请检查网络"));
						}

						@Override public void onResponse(Response response)
								throws IOException {
							L.i(tag, "onResponse: " + response.toString());
							String json = response.body().string();
							L.i(tag, "onResponse json:" + json);
							try {
								//防止gson解析中抛出异常
								SendVerifyResultJson resultJson = new Gson().fromJson(json, SendVerifyResultJson.class);
								if (resultJson != null) {
									SendVerifyResultJson.Result result = resultJson.getResult();
									if (result != null) {
										// Code 0 means sent; any other code posts the server's own
										// msg as the failure text.
										if (result.code == 0) {// 表示成功
											handler.sendEmptyMessage(SEND_VERIFY_CODE_SUCCESS);
										} else {
											handler.sendMessage(handler.obtainMessage(SEND_VERIFY_CODE_FAIL, result.msg));
										}
									}
								}
								// Covers an empty parse or a response without result, which the
								// checks above pass over without posting anything.
								if (resultJson == null || resultJson.getResult() == null) {
									handler.sendMessage(handler.obtainMessage(SEND_VERIFY_CODE_FAIL, "验证码发送失败,请检查网络"));
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(SEND_VERIFY_CODE_FAIL, "验证码发送失败,请检查网络"));
							}
						}
					});
				}
			}
		}
	}

	/**
	 * 手机 账号+验证码注册
	 */
	protected void reg() {
		if (!NetUtil.isNetworkAvailable(that)) {
			T.show(that, "当前网络不可用");
		} else {
			String phone = et_phone.getText().toString();
			String code = et_code.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				T.show(that, "请填写手机号");
			} else {
				if (phone.length() != 11) {
					T.show(that, "请填写正确的手机号");
				} else {
					if (TextUtils.isEmpty(code)) {
						T.show(that, "请填写验证码");
					} else {
						// A random 8-character string hashed with MD5 is sent as the password;
						// onSuccess later saves result.password from the response, not this value.
						String password = StringUtil.getMD5(StringUtil.getRandomString(8));
						RegPhoneJson json = new RegPhoneJson(phone, code, password);
						String s = new Gson().toJson(json);
						// Puts the button into its progress state; REG_FAIL resets it and
						// REG_SUCCESS ends it.
						btn_reg.startProgress("正在登录...");
						Http.postJson(that, Constants.URL_REG_PHONE, s, tag, new com.squareup.okhttp.Callback() {
							@Override public void onFailure(Request request,
									IOException e) {
								L.i(tag, "onFailure: " + request.toString() + " Exception:" + e.toString());
								handler.sendMessage(handler.obtainMessage(REG_FAIL, "当前暂无网络"));
							}

							@Override public void onResponse(Response response)
									throws IOException {
								L.i(tag, response.toString());
								String json = response.body().string();
								try {
									//防止gson解析中抛出异常
									LoginResultJson resultJson = new Gson().fromJson(json, LoginResultJson.class);
									if (resultJson != null) {
										// Kept in the field rather than a local, because onSuccess
										// reads it later, possibly after the sign callback runs.
										result = resultJson.getResult();
										if (result != null) {
											if (result.code == 0) {// 表示成功
												// With a host login callback, the raw JSON goes to
												// it and this activity waits to be called back
												// through signCallBack with onSuccess or onFail;
												// without one, onSuccess runs right away.
												if (HttpHelper.getInstance(that).loginCallBack != null) {
													HttpHelper.getInstance(that).signCallBack = RegPhoneActivity.this;
													HttpHelper.getInstance(that).loginCallBack.onSuccess(json);
												}else{
													onSuccess();
												}
											} else {
												handler.sendMessage(handler.obtainMessage(REG_FAIL, result.msg));
											}
										}
									}
									// Same fallback as in sendVerify: an empty parse or a missing
									// result reports the busy-network message.
									if (resultJson == null || resultJson.getResult() == null) {
										handler.sendMessage(handler.obtainMessage(REG_FAIL, "当前网络繁忙"));
									}
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									handler.sendMessage(handler.obtainMessage(REG_FAIL, "当前网络繁忙"));
								}
							}
						});
					}
				}
			}
		}

	}

	/**
	 * 保存至sp中
	 * @param result
	 */
	protected void save2pref(LoginResultJson.Result result,String password) {
		// A null result writes nothing; otherwise each value goes into the "yysdk_pref" store
		// under a fixed key.
		if (result != null) {
			SPManager.write(that,"yysdk_pref","userId",result.userId);
			SPManager.write(that,"yysdk_pref","userName",result.userName);
			SPManager.write(that,"yysdk_pref","userNickName",result.nickName);
			SPManager.write(that,"yysdk_pref","sign",result.sign);
			SPManager.write(that,"yysdk_pref","loginTime",result.loginTime);
			SPManager.write(that,"yysdk_pref","password",password);
		}
	}

	/**
	 * 倒计时
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			L.i("verify", "CountDownTimer onFinish...");
			// Restores the original label and lets the user request a new code.
			btn_send_verify.setText("获取验证码");
			btn_send_verify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			L.i("verify", "CountDownTimer onTick...");
			// Repeated on each tick so the button stays disabled for the whole countdown.
			btn_send_verify.setClickable(false);
			// Integer division shows whole seconds: 45300 ms remaining displays as 45.
			btn_send_verify.setText("还剩 " + millisUntilFinished / 1000 + " 秒");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		L.i("RegPhoneActivity", "onResume...");
	}

	@Override
	public void onDestroy() {
		// Reports failure only when the screen closes without a successful login and without
		// moving to another screen.
		if (is_need_login_fail_call && HttpHelper.getInstance(that).loginCallBack != null) {
			HttpHelper.getInstance(that).loginCallBack.onFail();
		}
		// Drops this activity from HttpHelper, cancels requests tagged with tag, and stops the
		// countdown.
		HttpHelper.getInstance(that).signCallBack = null;
		Http.cancel(that, tag);
		timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Called either directly from reg or by the host through signCallBack. It saves the login,
	 * reads the ad links and reset flag into fields for ACTIVITY_FINISH_OK, then posts
	 * REG_SUCCESS.
	 */
	@Override public void onSuccess() {
		if (result != null) {
			save2pref(result,result.password);
			StatisticalUtil.updateMobileInfo(that);
			if (result.sdkAd != null) {
				ad_image_url = result.sdkAd.getPicUrl();
				ad_click_url = result.sdkAd.getClickUrl();
			}
			is_forget_password = result.isResetPwd;
		}
		// Cleared even if result is null, so closing after this point never reports a failed
		// login.
		is_need_login_fail_call = false;
		handler.sendEmptyMessage(REG_SUCCESS);
	}

	@Override public void onFail() {
		// The sign check failed, so handler sends the user back to the login screen.
		handler.sendEmptyMessage(SIGN_FAIL);
	}

	/**
	 * 横竖屏切换的时候回触发
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// setContentView replaces every view, so initViews must run again to find the new views
		// and attach their listeners.
		setOrientation(newConfig.orientation);
		initViews();
		super.onConfigurationChanged(newConfig);
	}
}
