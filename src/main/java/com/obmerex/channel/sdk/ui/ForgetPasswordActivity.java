/*
 * Drives a password-reset dialog: the user enters an 11-character phone number, asks for a
 * verification code, then submits the code with a new 6 to 12 character letter-or-digit password,
 * which is sent only as its MD5 hash. Both requests finish on OkHttp callback threads and report
 * back only by posting message codes to the handler, which changes buttons and shows toasts on the
 * thread that created it. After a successful reset the raw response goes to a registered login
 * callback, with this activity set as its sign callback, or onSuccess is called directly.
 * onSuccess saves the account fields, then the handler broadcasts a finish action and opens
 * WelcomeBackActivity through the plugin manager.
 */
package com.obmerex.channel.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.obmerex.channel.sdk.GameChannelAPI;
import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.request.ForgetPasswordJson;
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
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ForgetPasswordActivity extends BaseDialogActivity implements
		GameChannelAPI.VerifySignCallBack {
	private Button btn_send_verify;
	private EditText et_code;
	private EditText et_phone;
	private EditText et_password;
	private ImageView ib_close;

	/**
	 * Length of the resend countdown in seconds; it is read once, in initViews, so later changes
	 * do not affect the timer.
	 */
	private int verify_expire_time = 60;
	/**
	 * These four fields are filled by onSuccess and only carried into WelcomeBackActivity as
	 * extras by the ACTIVITY_FINISH_OK case.
	 */
	private boolean is_need_bind_phone = false;
	private int is_forget_password = 0;
	private String ad_image_url = "";
	private String ad_click_url = "";
	private String tag = "ForgetPasswordActivity";
	/**
	 * Written on the OkHttp thread by the reset callback and read later by onSuccess, which may be
	 * reached through the login callback.
	 */
	private LoginResultJson.Result result;
	/**
	 * Kept so onSuccess can store the hash rather than the typed password.
	 */
	private String passwordMD5;
	private static final int REG_SUCCESS = 33;
	private static final int REG_FAIL = 34;
	private static final int SEND_VERIFY_CODE_SUCCESS = 35;
	private static final int SEND_VERIFY_CODE_FAIL = 36;
	private static final int ACTIVITY_FINISH = 37;
	private static final int ACTIVITY_FINISH_OK = 38;
	private static final int SIGN_FAIL = 39;
	public static final String IS_LOGIN_CALL = "IS_LOGIN_CALL";
	/**
	 * When false, a successful reset skips the login callback and goes straight to onSuccess.
	 */
	private boolean is_login_call = true;
	/**
	 * Without a Looper argument the handler binds to the thread that builds the activity; network
	 * callbacks post here instead of touching views themselves.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REG_SUCCESS:
				btn_forget_password.successProgress("重置密码成功");
				// The 500 ms delay leaves the success state on the button before the next activity
				// is opened and this one finished.
				handler.sendEmptyMessageDelayed(ACTIVITY_FINISH_OK, 500);
				Intent intent = new Intent(
						"com.obmerex.channel.FINISH_RECEIVED_ACTION");
				that.sendBroadcast(intent);
				break;
			case REG_FAIL:
				btn_forget_password.reset("提交");
				T.show(that, (String) msg.obj);
				break;
			case SEND_VERIFY_CODE_SUCCESS:
				// The countdown keeps the send button disabled; on failure it is re-enabled here
				// because sendVerify disabled it before the request.
				timeCount.start();
				T.show(that, "验证码已发送");
				break;
			case SEND_VERIFY_CODE_FAIL:
				btn_send_verify.setClickable(true);
				T.show(that, (String) msg.obj);
				break;
			case ACTIVITY_FINISH:
				finish();
				break;
			case ACTIVITY_FINISH_OK:
				DLPluginManager pluginManager = DLPluginManager
						.getInstance(that);
				DLIntent dlIntent = new DLIntent("com.obmerex.channel.sdk",
						WelcomeBackActivity.class);
				dlIntent.putExtra("is_need_bind_phone", is_need_bind_phone);
				dlIntent.putExtra("IS_FORGET_PASSWORD", is_forget_password);
				dlIntent.putExtra("ad_image_url", ad_image_url);
				dlIntent.putExtra("ad_open_url", ad_click_url);
				pluginManager.startPluginActivity(that, dlIntent);
				finish();
				break;
			case SIGN_FAIL:
				btn_forget_password.reset("提交");
				T.show(that, "验签失败，请您重新提交");
				break;
			}
		}
	};
	private ProgressButton btn_forget_password;

	@Override
	void oncreate() {
		setContentView(R.layout.gc_activity_forget_password);
		initViews();
	}

	private void initViews() {
		// Missing extra defaults to true, so the login callback path is tried unless the caller
		// opts out.
		is_login_call = getIntent().getBooleanExtra(IS_LOGIN_CALL, true);
		btn_forget_password = (ProgressButton) findViewById(R.id.btn_forget_password);
		btn_forget_password.setText("提交");
		btn_forget_password.setOnButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyBoard();
				StatisticalUtil
						.updateEvent(
								that,
								StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.SDK_FORGET_PASSWORD_SUBMIT);
				reg();
			}
		});
		ib_close = (ImageView) findViewById(R.id.ib_close);
		ib_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				that.finish();
			}
		});
		// Built before any click can start it; onDestroy cancels it, so it must exist by then.
		// With 60 seconds this is 60000 ms in 1000 ms ticks.
		timeCount = new TimeCount(verify_expire_time * 1000, 1000);
		btn_send_verify = (Button) findViewById(R.id.btn_send_verify);
		btn_send_verify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				L.i(tag, "btn_send_verify click...");
				// Focus moves to the code field so the user can type the code once it arrives.
				et_code.requestFocus();
				sendVerify();
			}
		});
		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		CheckBox cb_password_visibility = (CheckBox) findViewById(R.id.cb_password_visibility);
		cb_password_visibility
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@SuppressLint("NewApi")
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						et_password
								.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT
										| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
										: InputType.TYPE_CLASS_TEXT
												| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						// Moves the cursor to the end of the text after the input type changes.
						et_password.setSelection(et_password.getText()
								.length());
					}
				});
	}

	@SuppressLint("NewApi")
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) that
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		imm.hideSoftInputFromWindow(that.getCurrentFocus().getWindowToken(), 2);
	}

	protected void sendVerify() {
		boolean isNet = NetUtil.isNetworkAvailable(that);
		if (!isNet) {
			T.show(that, "当前网络不可用");
			return;
		}
		String phone = et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			T.show(that, "请填写手机号");
			return;
		}
		// Only the length is compared: 11 characters passes, while 10 or 12 shows the error.
		if (phone.length() != 11) {
			T.show(that, "请填写正确的手机号");
			return;
		}
		// Disabled before the request so repeated taps cannot send duplicates; it becomes
		// clickable again on SEND_VERIFY_CODE_FAIL or when the countdown finishes.
		btn_send_verify.setClickable(false);
		SendVerifyJson json = new SendVerifyJson(phone);
		String s = new Gson().toJson(json);
		L.i(tag, "s:" + s);
		Http.postJson(that, Constants.URL_VERIFY,
				s, tag, new Callback() {

					@Override
					public void onResponse(Response response)
							throws IOException {
						L.i(tag, "onResponse: " + response.toString());
						// The body can be read only once, so the same string is logged and parsed.
						String json = response.body().string();
						L.i(tag, "onResponse json:" + json);
						try {
							SendVerifyResultJson resultJson = new Gson()
									.fromJson(json, SendVerifyResultJson.class);
							if (resultJson != null) {
								SendVerifyResultJson.Result result = resultJson
										.getResult();
								if (result != null) {
									if (result.code == 0) {
										handler.sendEmptyMessage(SEND_VERIFY_CODE_SUCCESS);
									} else {
										handler.sendMessage(handler
												.obtainMessage(
														SEND_VERIFY_CODE_FAIL,
														result.msg));
									}
								}
							}
							// A non-null result has already posted exactly one success or failure
							// above; this covers a null body object or result so each response
							// still posts one message.
							if (resultJson == null || resultJson.getResult() == null) {
								handler.sendMessage(handler.obtainMessage(
										SEND_VERIFY_CODE_FAIL, "验证码发送失败,请检查网络"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(
									SEND_VERIFY_CODE_FAIL, "验证码发送失败,请检查网络"));
						}

					}

					@Override
					public void onFailure(Request request, IOException exception) {
						L.i(tag, "onFailure: " + request.toString()
								+ " Exception:" + exception.toString());
						handler.sendMessage(handler.obtainMessage(
								SEND_VERIFY_CODE_FAIL, "验证码发送失败,请检查网络"));
					}
				});
	}

	protected void reg() {
		boolean isNet = NetUtil.isNetworkAvailable(that);
		if (!isNet) {
			T.show(that, "当前网络不可用");
			return;
		}
		String phone = et_phone.getText().toString();
		String code = et_code.getText().toString();
		String password = et_password.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			T.show(that, "请填写手机号");
			return;
		}
		if (phone.length() != 11) {
			T.show(that, "请填写正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(code)) {
			T.show(that, "请填写验证码");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			T.show(that, "请填写密码");
			return;
		}
		// For example "abc12" (5 characters) and a 13-character entry are both rejected before any
		// request is made.
		if (password.length() < 6 || password.length() > 12
				|| !StringUtil.isNumOrLetter(password)) {
			T.show(that, "密码长度为6到12位字母或数字");
			return;
		}
		passwordMD5 = StringUtil.getMD5(password);
		ForgetPasswordJson json = new ForgetPasswordJson(phone, code,
				passwordMD5);
		String s = new Gson().toJson(json);
		// Every failure path later resets this button through REG_FAIL or SIGN_FAIL; success
		// replaces the progress with the success text.
		btn_forget_password.startProgress("正在重置...");
		Http.postJson(that,
				Constants.URL_PASSWORD_RESET, s, tag,
				new Callback() {

					@Override
					public void onResponse(Response response)
							throws IOException {
						L.i(tag, response.toString());
						String json = response.body().string();
						try {
							LoginResultJson resultJson = new Gson().fromJson(
									json, LoginResultJson.class);
							if (resultJson != null) {
								result = resultJson.getResult();
								if (result != null) {
									if (result.code == 0) {
										// With a login callback and is_login_call true, this
										// activity becomes the sign callback, so the flow
										// continues only when onSuccess or onFail is invoked on
										// it.
										if (HttpHelper.getInstance(that).loginCallBack != null
												&& is_login_call) {
											HttpHelper.getInstance(that).signCallBack = ForgetPasswordActivity.this;
											HttpHelper.getInstance(that).loginCallBack
													.onSuccess(json);
										} else {
											onSuccess();
										}
									} else {
										handler.sendMessage(handler
												.obtainMessage(REG_FAIL,
														result.msg));
									}
								}
							}
							// Same single-message rule as in sendVerify: a missing body object or
							// result still reports a failure.
							if (resultJson == null || resultJson.getResult() == null) {
								handler.sendMessage(handler.obtainMessage(REG_FAIL, "当前网络繁忙"));
							}
						} catch (JsonSyntaxException e) {
							// Only JSON syntax errors are caught here, while sendVerify catches
							// any Exception.
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(REG_FAIL, "当前网络繁忙"));
						}

					}

					@Override
					public void onFailure(Request request, IOException exception) {
						L.i(tag, "onFailure: " + request.toString()
								+ " Exception:" + exception.toString());
						handler.sendMessage(handler.obtainMessage(REG_FAIL,
								"当前暂无网络"));
					}
				});

	}

	/**
	 * Writes the account fields to the "yysdk_pref" store; a null result writes nothing, and the
	 * password argument is stored as given, which onSuccess passes as the MD5 hash.
	 */
	protected void save2pref(LoginResultJson.Result result, String password) {
		if (result == null) {
			return;
		}
		SPManager.write(that, "yysdk_pref", "userId", result.userId);
		SPManager.write(that, "yysdk_pref", "userName",
				result.userName);
		SPManager.write(that, "yysdk_pref", "userNickName",
				result.nickName);
		SPManager.write(that, "yysdk_pref", "sign", result.sign);
		SPManager.write(that, "yysdk_pref", "loginTime",
				result.loginTime);
		SPManager
				.write(that, "yysdk_pref", "password", password);

	}

	@Override
	public void onResume() {
		super.onResume();
		L.i("RegPhoneActivity", "onResume...");
	}

	@Override
	public void onDestroy() {
		// Clears the sign callback so HttpHelper no longer points at this activity, then cancels
		// in-flight requests by tag; both requests were posted with the same tag.
		HttpHelper.getInstance(that).signCallBack = null;
		Http.cancel(that, tag);
		timeCount.cancel();
		super.onDestroy();
	}

	/**
	 * Counts down the resend delay on the send button, keeping it unclickable until onFinish
	 * restores its label and clickability.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			L.i("verify", "CountDownTimer onFinish...");
			btn_send_verify.setText("获取验证码");
			btn_send_verify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			L.i("verify", "CountDownTimer onTick...");
			btn_send_verify.setClickable(false);
			// Remaining time is shown in whole seconds by integer division, for example 45300 ms
			// shows 45.
			btn_send_verify.setText("还剩 " + millisUntilFinished / 1000 + " 秒");
		}
	}

	private TimeCount timeCount;

	@Override
	public void onSuccess() {
		// With no stored result nothing is saved and the extras keep their defaults, but
		// REG_SUCCESS is still posted.
		if (result != null) {
			save2pref(result,passwordMD5);
			StatisticalUtil.updateMobileInfo(that);
			if (TextUtils.isEmpty(result.phone)) {
				// 未绑定手机显示绑定弹框
				is_need_bind_phone = true;
			}
			if (result.sdkAd != null) {
				ad_image_url = result.sdkAd.getPicUrl();
				ad_click_url = result.sdkAd.getClickUrl();
			}
			// Passed on as the IS_FORGET_PASSWORD extra when WelcomeBackActivity is opened.
			is_forget_password = result.isResetPwd;
		}
		handler.sendEmptyMessage(REG_SUCCESS);
	}

	@Override
	public void onFail() {
		// Reached through the sign callback; the handler resets the submit button and asks the
		// user to submit again.
		handler.sendEmptyMessage(SIGN_FAIL);
	}
}
