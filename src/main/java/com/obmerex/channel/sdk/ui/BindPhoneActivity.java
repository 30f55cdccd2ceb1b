/*
 * Dialog that binds a phone number to the user name stored in preferences, confirmed by an SMS
 * code. sendVerify posts the number, and bind posts the user name, code and number. Each request's
 * callback turns the server reply into a message for handler, which updates the buttons, shows
 * toasts and finishes the activity. A sent code starts TimeCount, which keeps the send button
 * disabled and shows the seconds left for 60 seconds. When the activity is destroyed, it opens
 * ADActivity if an ad image URL came with the intent, then cancels its own requests and the
 * countdown.
 */
package com.obmerex.channel.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.request.BindPhoneJson;
import com.obmerex.channel.sdk.http.request.SendVerifyJson;
import com.obmerex.channel.sdk.http.response.LoginResultJson;
import com.obmerex.channel.sdk.http.response.SendVerifyResultJson;
import com.obmerex.channel.sdk.ui.view.ProgressButton;
import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.NetUtil;
import com.obmerex.channel.sdk.util.SPManager;
import com.obmerex.channel.sdk.util.StatisticalUtil;
import com.obmerex.channel.sdk.util.T;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class BindPhoneActivity extends BaseDialogActivity {
	/**
	 * Message codes for handler; each one maps to a single case in handleMessage.
	 */
	private static final int BIND_SUCCESS = 0x21;
	private static final int BIND_FAIL = 0x22;
	private static final int SEND_VERIFY_CODE_SUCCESS = 0x23;
	private static final int SEND_VERIFY_CODE_FAIL = 0x24;
	private static final int ACTIVITY_FINISH = 0x25;
	private static final int ACTIVITY_FINISH_OK = 0x26;

	private ProgressButton btn_bind;// 绑定
	private Button btn_send_verify;// 发送验证码
	private EditText et_code;// 验证码输入框
	private EditText et_phone;// 手机号输入框
	/**
	 * Countdown length in seconds. TimeCount multiplies it by 1000, giving 60,000 ms with one tick
	 * per second.
	 */
	private int verify_expire_time = 60;// 验证码过期时间
	private TimeCount timeCount;// 倒计时
	private String tag = "BindPhoneActivity";
	/**
	 * Taken from the launching intent and only passed on to ADActivity in onDestroy.
	 */
	private String ad_image_url = "";
	private String ad_click_url = "";
	private ImageView ib_close;

	@Override
	void oncreate() {
		setContentView(R.layout.gc_activity_bind_phone);
		initViews();
		// The event is recorded every time the window is created.
		StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.BIND_MOBILE_WINDOW);
	}

	private void initViews() {
		ad_image_url = getIntent().getStringExtra(ADActivity.AD_IMAGE_URL);
		ad_click_url = getIntent().getStringExtra(ADActivity.AD_OPEN_URL);
		btn_bind = (ProgressButton) findViewById(R.id.btn_bind);
		btn_bind.setText("提交");
		btn_bind.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				bind();
				// The event is recorded after bind() returns, even when bind() stopped at a
				// validation check.
				StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.SDK_BIND_MOBILE);
			}
		});
		ib_close = (ImageView) that.findViewById(R.id.ib_close);
		ib_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				that.finish();
			}
		});

		timeCount = new TimeCount(verify_expire_time * 1000, 1000);// 构造CountDownTimer对象
		btn_send_verify = (Button) findViewById(R.id.btn_send_verify);
		btn_send_verify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.i(tag, "btn_send_verify click...");
				// et_code is assigned a few lines below, before any click can reach this listener.
				// Focus moves to the code field before the send starts.
				et_code.requestFocus();
				sendVerify();
			}
		});
		et_code = (EditText) findViewById(R.id.et_code);
		et_phone = (EditText) findViewById(R.id.et_phone);

		CheckBox cb_not_warn = (CheckBox) findViewById(R.id.cb_not_warn);
		cb_not_warn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is written on every toggle, checked or unchecked, but the event is
				// recorded only when the box becomes checked.
				SPManager.write(that, "yysdk_pref", "notBindPhone", isChecked);
				if (isChecked) {
					StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.NOT_PROMPT_BIND_MOBILE);
				}
			}
		});
		TextView tv_warn = (TextView) findViewById(R.id.tv_warn);
		// A missing extra counts as true. False hides the checkbox and left-aligns the warning
		// text.
		isShowWarn = getIntent().getBooleanExtra(IS_SHOW_WARN, true);
		if (!isShowWarn) {
			cb_not_warn.setVisibility(View.GONE);
			tv_warn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	/**
	 * 隐藏键盘
	 */
	@SuppressLint("NewApi")
	private void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) that.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of whichever view currently has focus.
		imm.hideSoftInputFromWindow(that.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static final String IS_SHOW_WARN = "IS_SHOW_WARN";
	private boolean isShowWarn = true;

	// 发送验证码
	protected void sendVerify() {
		if (!NetUtil.isNetworkAvailable(that)) {
			T.show(that, "当前网络不可用");
			return;
		}
		String phone = et_phone.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			T.show(that, "请填写手机号");
			return;
		}
		// Only the length is checked, not that the characters are digits, so "1380013800a" passes.
		if (phone.length() != 11) {
			T.show(that, "请填写正确的手机号");
			return;
		}
		// Disabled to block repeat sends while the request is pending. A failed send re-enables it;
		// after a sent code the timer keeps it disabled until the countdown ends.
		btn_send_verify.setClickable(false);
		SendVerifyJson json = new SendVerifyJson(phone);
		String s = new Gson().toJson(json);
		L.i(tag, "s:" + s);

		// The callback does no UI work itself; every outcome is passed to handler as a message.
		Http.postJson(that, Constants.URL_VERIFY, s, tag, new Callback() {
			@Override
			public void onFailure(Request request, IOException exception) {
				L.i(tag, "onFailure: " + request.toString() + " Exception:" + exception.toString());
				handler.sendMessage(handler.obtainMessage(SEND_VERIFY_CODE_FAIL, "验证码发送失败,请检查网络"));
			}

			@Override
			public void onResponse(Response response) throws IOException {
				L.i(tag, "onResponse: " + response.toString());
				String json = response.body().string();
				L.i(tag, "onResponse json:" + json);
				try {
					SendVerifyResultJson resultJson = new Gson().fromJson(json, SendVerifyResultJson.class);
					// A reply sends exactly one message: code 0 means success, any other code
					// means failure with the server's msg, and a missing reply or result falls
					// through to the generic failure below.
					if (resultJson != null) {
						SendVerifyResultJson.Result result = resultJson.getResult();
						if (result != null) {
							if (result.code == 0) {// 验证码发送成功
								handler.sendEmptyMessage(SEND_VERIFY_CODE_SUCCESS);
							} else {
								handler.sendMessage(handler.obtainMessage(SEND_VERIFY_CODE_FAIL, result.msg));
							}
						}
					}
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

	/**
	 * Created when the activity is constructed and bound to that thread's looper. All UI changes
	 * from both requests happen here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BIND_SUCCESS:
				btn_bind.successProgress("绑定成功");
				// The 500 ms delay keeps the success text on screen before the dialog closes.
				handler.sendEmptyMessageDelayed(ACTIVITY_FINISH_OK, 500);
				break;
			case BIND_FAIL:
				// Restores the button label so the user can submit again.
				btn_bind.reset("提交");
				T.show(that, (String) msg.obj);
				break;
			case SEND_VERIFY_CODE_SUCCESS:
				// TimeCount's ticks keep the send button disabled until onFinish.
				timeCount.start();
				T.show(that, "验证码已发送");
				break;
			case SEND_VERIFY_CODE_FAIL:
				// Undoes the disable set in sendVerify so the user can retry.
				btn_send_verify.setClickable(true);
				T.show(that, (String) msg.obj);
				break;
			case ACTIVITY_FINISH:
				BindPhoneActivity.this.finish();
				break;
			case ACTIVITY_FINISH_OK:
				BindPhoneActivity.this.finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 绑定手机
	 */
	protected void bind() {
		if (!NetUtil.isNetworkAvailable(that)) {
			T.show(that, "当前网络不可用");
			return;
		}
		String phone = et_phone.getText().toString();
		String code = et_code.getText().toString();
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
		// Read from the same "yysdk_pref" preferences file that BaseDialogActivity reads.
		String username = SPManager.read(that, "yysdk_pref", "userName", "");
		BindPhoneJson json = new BindPhoneJson(username, code, phone);
		String s = new Gson().toJson(json);
		// The button stays in its progress state until handler receives BIND_SUCCESS or BIND_FAIL.
		btn_bind.startProgress("正在绑定...");
		L.i(tag, "bind request...");
        Http.postJson(that, Constants.URL_BIND_PHONE, s, tag, new Callback() {
            @Override
            public void onFailure(Request request, IOException exception) {
                L.i(tag, "onFailure: " + request.toString() + " Exception:" + exception.toString());
                handler.sendMessage(handler.obtainMessage(BIND_FAIL, "当前暂无网络"));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                L.i(tag, response.toString());
                String json = response.body().string();
                L.i(tag, "onResponse json:" + json);
                try {
                    // The bind reply is parsed as LoginResultJson and follows the same rule as
                    // sendVerify: code 0 sends BIND_SUCCESS, any other code sends BIND_FAIL with
                    // the server's msg, and a missing reply or result sends the busy message.
                    LoginResultJson resultJson = new Gson().fromJson(json, LoginResultJson.class);
                    if (resultJson != null) {
                        LoginResultJson.Result result = resultJson.getResult();
                        if (result != null) {
                            if (result.code == 0) {// 绑定成功
                                handler.sendEmptyMessage(BIND_SUCCESS);
                            } else {
                                handler.sendMessage(handler.obtainMessage(BIND_FAIL, result.msg));
                            }
                        }
                    }
                    if (resultJson == null || resultJson.getResult() == null) {
                        handler.sendMessage(handler.obtainMessage(BIND_FAIL, "当前网络繁忙"));
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(BIND_FAIL, "当前网络繁忙"));
                }
            }
        });
    }

	/**
	 * Countdown that drives the send button's label. As an inner class, it reaches btn_send_verify
	 * directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			L.i("verify", "CountDownTimer onFinish...");
			// After the full countdown, the label and clickability are restored so a new code can
			// be requested.
			btn_send_verify.setText("获取验证码");
			btn_send_verify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			L.i("verify", "CountDownTimer onTick...");
			btn_send_verify.setClickable(false);
			// Integer division truncates, so 42,800 ms left shows as 42 seconds.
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
		// 弹出广告
		if (!TextUtils.isEmpty(ad_image_url)) {
			DLPluginManager lPluginManager = DLPluginManager.getInstance(that);
			DLIntent intent = new DLIntent("com.obmerex.channel.sdk", ADActivity.class);
			intent.putExtra(ADActivity.AD_IMAGE_URL, ad_image_url);
			intent.putExtra(ADActivity.AD_OPEN_URL, ad_click_url);
			lPluginManager.startPluginActivity(that, intent);
		}
		// Cancels pending send-code and bind requests tagged with this activity, and the countdown,
		// before teardown.
		Http.cancel(that, tag);
		timeCount.cancel();
		super.onDestroy();
	}

}
