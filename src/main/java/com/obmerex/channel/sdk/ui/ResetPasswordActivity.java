/*
 * Lets a signed-in user change their password inside a dialog-style plugin activity. The submit
 * button hides the keyboard and runs resetPassword, which checks the network and both fields and
 * then posts JSON to the reset endpoint. The response callback parses the reply and either calls
 * onSuccess or sends a failure message to the handler. The handler updates the progress button and
 * toast, and on success finishes the activity half a second later. onDestroy then reads
 * is_need_bind_phone and the ad URLs, which onSuccess may have changed, to decide whether to open
 * the bind-phone screen, an ad screen or neither.
 */
package com.obmerex.channel.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.request.ResetPasswordJson;
import com.obmerex.channel.sdk.http.response.LoginResultJson;
import com.obmerex.channel.sdk.ui.view.ProgressButton;
import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.NetUtil;
import com.obmerex.channel.sdk.util.SPManager;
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

public class ResetPasswordActivity extends BaseDialogActivity{
	/**
	 * Message codes for handler; they only need to differ from each other and from
	 * ACTIVITY_FINISH_OK.
	 */
	private static final int RESET_SUCCESS = 0x21;
	private static final int RESET_FAIL = 0x22;

	private EditText et_password;
	private EditText et_new_password;
	private ImageView ib_close;
	private ProgressButton btn_reset;
	/**
	 * MD5 of the new password, set in resetPassword and read by onSuccess when saving to
	 * preferences.
	 */
	private String passwordMD5;
	/**
	 * Server result of the last reset request, written in the response callback and read by
	 * onSuccess.
	 */
	private LoginResultJson.Result result;
	private CheckBox cb_password_visibility;
	private CheckBox cb_new_password_visibility;
	/**
	 * Starts from the launching intent and is set to true when the server result has no phone;
	 * onDestroy uses it to open the bind-phone screen.
	 */
	private boolean is_need_bind_phone = false;
	/**
	 * Used both as the log tag and as the request tag that onDestroy cancels by.
	 */
	private String tag = "ResetPasswordActivity";
	/**
	 * oncreate replaces these defaults with the intent extras, and a successful reply replaces
	 * them with the server's ad data; onDestroy shows an ad only when the image URL is non-empty.
	 */
	private String ad_image_url = "";
	private String ad_click_url = "";
	private static final int ACTIVITY_FINISH_OK = 0x26;
	@Override
	void oncreate() {
		is_need_bind_phone = getIntent().getBooleanExtra("is_need_bind_phone", false);
		ad_image_url = getIntent().getStringExtra("ad_image_url");
		ad_click_url = getIntent().getStringExtra("ad_open_url");
		setContentView(R.layout.gc_activity_reset_password);
		initViews();

	}

	private void initViews() {
		btn_reset = (ProgressButton) findViewById(R.id.btn_reset);
		btn_reset.setText("提交");
		btn_reset.setOnButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyBoard();
				resetPassword();
			}
		});
		ib_close = (ImageView) findViewById(R.id.ib_close);
		ib_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				that.finish();
			}
		});
		// The listeners below read et_password and et_new_password, which are assigned only at the
		// end of this method; this works because the boxes can only be toggled after initViews
		// returns.
		cb_password_visibility = (CheckBox) findViewById(R.id.cb_password_visibility);
		cb_password_visibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			@SuppressLint("NewApi")
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Switches between visible and masked text, then moves the caret back to the end
				// of the text.
				et_password.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et_password.setSelection(et_password.getText().length());
			}
		});
		cb_new_password_visibility = (CheckBox) findViewById(R.id.cb_new_password_visibility);
		cb_new_password_visibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			@SuppressLint("NewApi")
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				et_new_password.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				et_new_password.setSelection(et_new_password.getText().length());
			}
		});
		et_password = (EditText) findViewById(R.id.et_password);
		et_new_password = (EditText) findViewById(R.id.et_new_password);
	}
	@SuppressLint("NewApi")
	private void hideKeyBoard(){
		// Uses the window token of the focused view, so some view must have focus when submit is
		// clicked.
		InputMethodManager imm = (InputMethodManager)that.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(that.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	}
	protected void resetPassword() {
		// With no connection it only shows a toast and sends nothing.
		if (!NetUtil.isNetworkAvailable(that)) {//网络监测
			T.show(that, "当前网络不可用");
		} else {

			String password = et_password.getText().toString();
			String newPassword = et_new_password.getText().toString();
			// Each field must be 6 to 12 characters and pass StringUtil.isNumOrLetter. For
			// example, a 5-character old password fails here and shows the old-password message;
			// the new field is checked only after the old one passes.
			if(password.length()<6||password.length()>12||!StringUtil.isNumOrLetter(password)){
				T.show(that, "原密码长度为6到12位字母或数字");
			}else if(newPassword.length()<6||newPassword.length()>12||!StringUtil.isNumOrLetter(newPassword)){
				T.show(that, "新密码长度为6到12位字母或数字");
			}else{
				// Only the new password is hashed; the old one goes into the request as typed, and
				// the hash is kept for save2pref.
				passwordMD5 = StringUtil.getMD5(newPassword);
				// The user id comes from the same preference file that save2pref writes, with an
				// empty string as the default.
				String userId  =  SPManager.read(that, "yysdk_pref","userId", "");
				ResetPasswordJson json = new ResetPasswordJson(userId, password,passwordMD5);
				Gson gson = new Gson();
				String s = gson.toJson(json);
				// The handler later clears this progress state: reset on failure, successProgress
				// on success.
				btn_reset.startProgress("正在修改...");
				Http.postJson(that, Constants.URL_RESET_PASSWORD, s, tag, new Callback() {

					@Override
					public void onResponse(Response response) throws IOException {
						L.i(tag,response.toString());
						// The body is read once here and the raw JSON is parsed as
						// LoginResultJson.
						String json = response.body().string();
						L.i(tag, "onResponse json:" + json);
						Gson gson = new Gson();
						try{
							LoginResultJson resultJson  = gson.fromJson(json,LoginResultJson.class);
							if(resultJson!=null){
								result = resultJson.getResult();
								if(result!=null){
									// Code 0 means success and goes to onSuccess; any other code
									// shows the server's msg.
									if(result.code == 0){
										onSuccess();

									}else{
										handler.sendMessage(handler.obtainMessage(RESET_FAIL,result.msg));
									}
								}
							}
							// A null parse result or a missing result object falls back to a
							// generic busy message. This case cannot overlap the branches above,
							// so only one message is sent.
							if(resultJson==null||resultJson.getResult()==null){
								handler.sendMessage(handler.obtainMessage(RESET_FAIL,"当前网络繁忙"));
							}
						}catch(JsonSyntaxException e){
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(RESET_FAIL,"当前网络繁忙"));
						}
					}

					@Override
					public void onFailure(Request request, IOException exception) {
						L.i(tag,"onFailure: " +request.toString() +" Exception:"+ exception.toString());

						// A transport failure restores the button and shows a no-network message.
						handler.sendMessage(handler.obtainMessage(RESET_FAIL,"当前暂无网络"));
					}
				});
			}
		}
	}
	/**
	 * Created as a field on the activity's thread, so button and toast changes requested from the
	 * network callback run there.
	 */
	private Handler handler = new Handler(){@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case RESET_SUCCESS:
			btn_reset.successProgress("修改成功");
			// Waits 500 ms after showing success before finishing, and finishing leads to
			// onDestroy's follow-up screens.
			handler.sendEmptyMessageDelayed(ACTIVITY_FINISH_OK, 500);
			break;
		case RESET_FAIL:
			btn_reset.reset("提交");
			// Every sender in resetPassword puts a String in msg.obj.
			T.show(that, (String) msg.obj);
			break;
		case ACTIVITY_FINISH_OK:
			finish();
			break;
		}
	};
	};
	/**
	 * Called from the response callback when the code is 0. It saves the credentials and marks
	 * phone binding as needed when the result has no phone. It takes the ad URLs from sdkAd when
	 * present, then signals success to the handler.
	 */
	public void onSuccess() {
		if(result!=null){
			save2pref(result,passwordMD5);
			if(TextUtils.isEmpty(result.phone)){
				is_need_bind_phone = true;
			}
			if(result.sdkAd!=null){
				ad_image_url = result.sdkAd.getPicUrl();
				ad_click_url = result.sdkAd.getClickUrl();
			}
		}
		handler.sendEmptyMessage(RESET_SUCCESS);
	}

	protected void save2pref(LoginResultJson.Result result, String password) {
		// Skips every write when no password hash is available, so the user fields are never saved
		// without the password.
		if (password == null || "".equals(password))
			return;
		SPManager.write(that, "yysdk_pref", "userId", result.userId);
		SPManager.write(that, "yysdk_pref", "userName", result.userName);
		SPManager.write(that, "yysdk_pref", "userNickName", result.nickName);
		SPManager.write(that, "yysdk_pref", "sign", result.sign);
		SPManager.write(that, "yysdk_pref", "loginTime", result.loginTime);
		// Stores the MD5 hash, not the plain new password.
		SPManager.write(that, "yysdk_pref", "password", password);
	}
	@Override
	public void onResume() {
		super.onResume();
		L.i("ResetPasswordActivity", "onResume...");
	}
	@Override
	public void onDestroy() {
		// notBindPhone defaults to false, so the bind-phone screen opens unless that flag has been
		// set to true.
		boolean isNotWarnBind = SPManager.read(that, "yysdk_pref", "notBindPhone", false);
		// Bind-phone takes priority over the ad, and both screens get the same ad URLs. Closing
		// with ib_close also reaches this point.
		if(is_need_bind_phone&&!isNotWarnBind){
			SPManager.write(that, "yysdk_pref", "notBindPhone", false);//重置notBindPhone
			DLPluginManager lPluginManager = DLPluginManager
					.getInstance(that);
			DLIntent intent = new DLIntent("com.obmerex.channel.sdk",
					BindPhoneActivity.class);
			intent.putExtra("ad_image_url", ad_image_url);
			intent.putExtra("ad_open_url", ad_click_url);
			lPluginManager.startPluginActivity(that, intent);
		}else if(!TextUtils.isEmpty(ad_image_url)){
			DLPluginManager lPluginManager = DLPluginManager
					.getInstance(that);
			DLIntent intent = new DLIntent("com.obmerex.channel.sdk",
					ADActivity.class);
			intent.putExtra("ad_image_url", ad_image_url);
			intent.putExtra("ad_open_url", ad_click_url);
			lPluginManager.startPluginActivity(that, intent);
		}
		// Cancels requests sent with this tag before the activity is torn down.
		Http.cancel(that, tag);
		super.onDestroy();
	}
}
