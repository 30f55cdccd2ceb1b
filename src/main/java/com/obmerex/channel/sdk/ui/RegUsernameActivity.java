/*
 * Registers a new account from a username and password typed into a dialog-style screen. Input is
 * checked locally, and the password's MD5 hash is posted as JSON over OkHttp. A code-0 reply
 * either goes to the registered login callback for sign verification, which reports back through
 * onSuccess or onFail, or goes straight to onSuccess. Result, hash and flags are shared between
 * the network callback and those methods. Every view change is posted to the handler, which
 * finally opens the welcome-back screen. Leaving early through the login or phone buttons
 * suppresses the failure report that onDestroy would otherwise send.
 */
package com.obmerex.channel.sdk.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmerex.channel.sdk.GameChannelAPI;
import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.request.RegUsernameJson;
import com.obmerex.channel.sdk.http.response.LoginResultJson;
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
 * 用户名注册页面
 */
public class RegUsernameActivity extends BaseDialogActivity implements GameChannelAPI.VerifySignCallBack {

	/**
	 * Set true in onSuccess when the result carries no phone number, then passed to the
	 * welcome-back screen.
	 */
	private boolean is_need_bind_phone = false;
	/**
	 * Message codes for the handler; only these four values are acted on.
	 */
	private static final int REG_SUCCESS = 0x21;
	private static final int REG_FAIL = 0x22;
	private static final int ACTIVITY_FINISH_OK = 0x26;
	private static final int SIGN_FAIL = 0x27;
	
	private ProgressButton btn_reg;
	private ImageView ib_close;
	private CheckBox cb_password_visibility;
	
	private EditText et_username;
	private EditText et_password;
	
	/**
	 * Kept from reg so that onSuccess, which may run later after sign verification, stores the
	 * same hash that was sent.
	 */
	private String passwordMD5;
	
	private String btnLoginText = "<font color='#8f8f8f'>已有账号？马上</font><font color='#ff8941'>登录</font>";
	
	private String tag = "RegUsernameActivity";
	/**
	 * Last parsed server result, written on the network callback thread and read again in
	 * onSuccess.
	 */
	private LoginResultJson.Result result;
	/**
	 * Stays true until the user switches to another screen or registration succeeds; onDestroy
	 * reports a failure to loginCallBack only while it is true.
	 */
	private boolean is_need_login_fail_call = true;
	
	/**
	 * Both stay empty unless the response carries an sdkAd.
	 */
	private String ad_image_url = "";
	private String ad_click_url = "";
	
	@Override
	void oncreate() {
		// The layout must be set before initViews, because every findViewById below depends on it.
		setOrientation(getHostResources().getConfiguration().orientation);
		initViews();
	}
	
	/**
	 * Also rerun after each configuration change, since setOrientation inflates fresh views that
	 * need their listeners attached again.
	 */
	private void initViews(){
		btn_reg = (ProgressButton) findViewById(R.id.btn_reg);
		btn_reg.setText("马上注册");
		btn_reg.setOnButtonClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				hideKeyBoard();
				reg();
				StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.USERNAME_SIGH_UP);
			}
			
		});
		
		ib_close = (ImageView) findViewById(R.id.ib_close);
		ib_close.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				that.finish();
			}
			
		});
		
		cb_password_visibility = (CheckBox) findViewById(R.id.cb_password_visibility);
		// The listener reads et_password, which is assigned a few lines later; this works because
		// it runs only when the box is toggled.
		cb_password_visibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@SuppressLint("NewApi") @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				et_password.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD); 
				// Changing the input type moves the caret, so it is put back at the end of the
				// text.
				et_password.setSelection(et_password.getText().length());
			}
		});
		
		et_password = (EditText) findViewById(R.id.et_password);
		et_username = (EditText) findViewById(R.id.et_username);
		
		
		TextView btn_login = (TextView) findViewById(R.id.btn_login);
	
		btn_login.setText(Html.fromHtml(btnLoginText));
		btn_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.LOGIN_NOW);
				// Cleared before finishing so that onDestroy does not report a login failure while
				// the user moves on to the login screen.
				is_need_login_fail_call = false;
				DLPluginManager lPluginManager = DLPluginManager.getInstance(that);
				DLIntent intent = new DLIntent("com.obmerex.channel.sdk", LoginActivity.class);
				lPluginManager.startPluginActivity(that, intent);
				that.finish();
			}
		});
		
		findViewById(R.id.btn_reg_phone).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.MOBILE_REGISTER);
				is_need_login_fail_call = false;
				DLPluginManager lPluginManager = DLPluginManager.getInstance(that);
				DLIntent intent = new DLIntent("com.obmerex.channel.sdk", RegPhoneActivity.class);
				lPluginManager.startPluginActivity(that, intent);
				that.finish();
			}
		});
		
		// DiskCacheStrategy.RESULT caches only the final transformed image, not the source.
		Glide.with(that).load(logo).diskCacheStrategy(DiskCacheStrategy.RESULT).into((ImageView) findViewById(R.id.iv_logo));
	}

	@SuppressLint("NewApi")
	private void hideKeyBoard(){
		InputMethodManager imm = (InputMethodManager) that.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(that.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Bound to the looper of the thread that constructs the activity, so network callbacks can
	 * post view updates here.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case REG_SUCCESS:
				btn_reg.successProgress("注册成功");
				// The 500 ms delay keeps the success state visible before the screen is left.
				handler.sendEmptyMessageDelayed(ACTIVITY_FINISH_OK, 500);
				break;
				
			case REG_FAIL:
				btn_reg.reset("马上注册");
				T.show(that, (String)msg.obj);
				break;
			
			case ACTIVITY_FINISH_OK:
				// The screen finishes first, then the welcome-back screen starts with the
				// bind-phone flag and ad URLs gathered in onSuccess.
				finish();
				DLPluginManager lPluginManagerFinish = DLPluginManager.getInstance(that);
				DLIntent intent = new DLIntent("com.obmerex.channel.sdk", WelcomeBackActivity.class);
				intent.putExtra("is_need_bind_phone", is_need_bind_phone);
				intent.putExtra("IS_FORGET_PASSWORD", 1);
				intent.putExtra("ad_image_url", ad_image_url);
				intent.putExtra("ad_open_url", ad_click_url);
				lPluginManagerFinish.startPluginActivity(that, intent);
				
				break;
			// Sent by onFail when sign verification rejects the result; the user is sent back to
			// the login screen.
			case SIGN_FAIL:
				T.show(that, "验签失败，请您重新登录");
				DLPluginManager lPluginManager = DLPluginManager.getInstance(that);
				DLIntent intentLogin = new DLIntent("com.obmerex.channel.sdk", LoginActivity.class);
				lPluginManager.startPluginActivity(that, intentLogin);
				that.finish();
				break;
			
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * The checks run in order and stop at the first failure. For example, username "player1" (7
	 * characters) passes the length check, but password "12345" (5) or "1234567890123" (13) fails
	 * the 6 to 12 range.
	 */
	protected void reg() {
		if (!NetUtil.isNetworkAvailable(that)) {
			T.show(that, "当前网络不可用");
			return;
		}
		String username = et_username.getText().toString();
		String password = et_password.getText().toString();
		
		if (TextUtils.isEmpty(username)) {
			T.show(that, "请填写用户名");
			return;
		}
		// The empty branch means the value passed; only the else branch rejects it.
		if (username.length() >= 6 && StringUtil.isNumOrLetter(username)) {
			
		} else {
			T.show(that, "用户名请输入6位及以上字母或数字");
			return;
		}
		if (username.contains(" ")) {
			T.show(that, "用户名中不允许存在空格");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			T.show(that, "请填写密码");
			return;
		}
		if (password.length() >= 6 && password.length()<=12 && StringUtil.isNumOrLetter(password)) {
			
		} else {
			T.show(that, "密码长度为6到12位字母或数字");
			return;
		}
		
		passwordMD5 = StringUtil.getMD5(password);
		
		RegUsernameJson json = new RegUsernameJson(username, passwordMD5);
		
		String s = new Gson().toJson(json);
		
		// The progress state is started before the request, and every failure path resets it
		// through REG_FAIL.
		btn_reg.startProgress("正在注册...");
		L.i(tag, "s: register request for " + username);
		
		// The request is tagged so onDestroy can cancel it by the same tag.
		Http.postJson(that, Constants.URL_REG_USERNAME, s, tag, new com.squareup.okhttp.Callback() {

			public void onResponse(Response response) throws IOException {
				L.i(tag, response.toString());
				
				// The body can be read only once, so the string is kept for both parsing and the
				// callback.
				String json = response.body().string();
				
				L.i(tag, "onResponse json:"+json);
				
				try {
					LoginResultJson resultJson = new Gson().fromJson(json, LoginResultJson.class);
					if (resultJson != null) {
						result = resultJson.getResult();
						if (result != null) {
							// Code 0 means success; any other code shows the server's msg text.
							if (result.code == 0) {
								//验签操作
								if(HttpHelper.getInstance(that).loginCallBack != null){
									HttpHelper.getInstance(that).signCallBack = RegUsernameActivity.this;
									HttpHelper.getInstance(that).loginCallBack.onSuccess(json);
								} else {
									onSuccess();
								}
							} else {
								handler.sendMessage(handler.obtainMessage(REG_FAIL, result.msg));
							}
						}
					}
					// Gson returns null for an empty body, so both a null object and a missing
					// result fall through to the busy message.
					if (resultJson == null || resultJson.getResult() == null) {
						handler.sendMessage(handler.obtainMessage(REG_FAIL, "当前网络繁忙"));
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(REG_FAIL, "当前网络繁忙"));
				}
			}

			// Transport-level failures, for example no connection, reset the button with a
			// no-network message.
			public void onFailure(Request request, IOException e) {
				L.i(tag, "onFailure: " + request.toString()+" Exception:"+e.toString());
				handler.sendMessage(handler.obtainMessage(REG_FAIL, "当前暂无网络"));
			}
		});
	}

	/**
	 * Writes nothing when result is null; as called from onSuccess, the password argument is the
	 * MD5 hash.
	 */
	protected void save2pref(LoginResultJson.Result result, String password) {
		if (result != null) {
			SPManager.write(that, "yysdk_pref", "userId", result.userId);
			SPManager.write(that, "yysdk_pref", "userName", result.userName);
			SPManager.write(that, "yysdk_pref", "userNickName", result.nickName);
			SPManager.write(that, "yysdk_pref", "sign", result.sign);
			SPManager.write(that, "yysdk_pref", "loginTime", result.loginTime);
			SPManager.write(that, "yysdk_pref", "password", password);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		L.i("RegPhoneActivity", "onResume...");
	}
	
	@Override
	public void onDestroy() {
		// The sign callback is cleared so it no longer points at this destroyed activity, and
		// pending tagged requests are cancelled.
		if(is_need_login_fail_call && HttpHelper.getInstance(that).loginCallBack != null){
			HttpHelper.getInstance(that).loginCallBack.onFail();
		}
		HttpHelper.getInstance(that).signCallBack = null;
		Http.cancel(that, tag);
		super.onDestroy();
	}

	@Override
	public void onSuccess() {
		if(result != null){
			save2pref(result, passwordMD5);
			StatisticalUtil.updateMobileInfo(that);
			if(TextUtils.isEmpty(result.phone)){
				is_need_bind_phone = true;
			}
			if(result.sdkAd != null){
				ad_image_url = result.sdkAd.getPicUrl();
				ad_click_url = result.sdkAd.getClickUrl();
			}
		}
		// Success counts as a normal exit, so the later onDestroy sends no failure.
		is_need_login_fail_call = false;
		handler.sendEmptyMessage(REG_SUCCESS);
	}

	@Override
	public void onFail() {
		handler.sendEmptyMessage(SIGN_FAIL);
	}
	
	/**
	 * Values 1 or 2 of portrait or landscape select a bespoke layout sized to 0.85 of both
	 * dimensions. Any other value uses the default layout without setSize, and orientations other
	 * than these two set no layout.
	 */
	private void setOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (portrait) {
                case 1:
                    setContentView(R.layout.gc_activity_reg_username_bespoke_portrait_top);
                    setSize(0.85d, 0.85d);
                    break;
                case 2:
                    setContentView(R.layout.gc_activity_reg_username_bespoke_portrait_top_circle);
                    setSize(0.85d, 0.85d);
                    break;
                default:
                    setContentView(R.layout.gc_activity_reg_username);
                    break;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	switch (landscape) {
            	case 1:
	                setContentView(R.layout.gc_activity_reg_username_bespoke_landscape_left);
	                setSize(0.85d, 0.85d);
	                break;
            	case 2:
	                setContentView(R.layout.gc_activity_reg_username_bespoke_landscape_right);
	                setSize(0.85d, 0.85d);
	                break;
	            default:
	                setContentView(R.layout.gc_activity_reg_username);
	                break;
        	}
        }
    }
	
	/**
	 * A fresh layout is inflated, so text already typed into the old fields is not carried over.
	 */
	@Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        setOrientation(newConfig.orientation);
        initViews();
        super.onConfigurationChanged(newConfig);  
    }
}
