/*
 * Shows the SDK's login dialog, checks the phone/username and password, and posts an MD5-hashed
 * login request. A successful reply is either handed to the game's registered loginCallBack for
 * signature checking or accepted at once. In both cases onSuccess or onFail on this class finishes
 * the flow. Results from the network callback reach the UI only as messages to handler, which
 * updates the button, shows toasts and, on success, opens WelcomeBackActivity. Unless a success, a
 * jump to registration or a finish broadcast clears is_need_login_fail_call first, destroying the
 * activity reports onFail to the loginCallBack.
 */
package com.obmerex.channel.sdk.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmerex.channel.sdk.GameChannelAPI;
import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.request.LoginJson;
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

public class LoginActivity extends BaseDialogActivity implements GameChannelAPI.VerifySignCallBack{

  /**
   * Registered in oncreate and unregistered in onDestroy, so it lives exactly as long as the
   * dialog.
   */
  FinishReceiver mFinishReceiver;

  /**
   * Message codes for handler. SEND_VERIFY_CODE_SUCCESS and SEND_VERIFY_CODE_FAIL have handler
   * cases but nothing in this class sends them.
   */
  private static final int LOGIN_SUCCESS = 33;
  private static final int LOGIN_FAIL = 34;
  private static final int SEND_VERIFY_CODE_SUCCESS = 35;
  private static final int SEND_VERIFY_CODE_FAIL = 36;
  private static final int ACTIVITY_FINISH = 37;
  private static final int ACTIVITY_FINISH_OK = 38;
  private static final int SIGN_FAIL = 39;

  private ProgressButton btn_login;
  private ImageView ib_close;
  private TextView btn_forget_password;
  private EditText et_phone;
  private EditText et_password;

  /**
   * Set in onSuccess when the reply has no phone, then passed to WelcomeBackActivity.
   */
  private boolean is_need_bind_phone = false;
  private int is_forget_password = 0;
  /**
   * Decides whether onDestroy reports a failed login. It is cleared on success, when the user goes
   * to phone registration, and when the finish broadcast arrives.
   */
  private boolean is_need_login_fail_call = true;

  /**
   * Written on the network callback and read later by onSuccess, which may be invoked by the
   * external sign checker.
   */
  private LoginResultJson.Result result;
  private TextView tv_version;

  private String ad_image_url = "";
  private String ad_click_url = "";

  /**
   * Logging tag. It is also the request tag passed to Http.postJson and Http.cancel, so destroying
   * the activity cancels its pending login.
   */
  private String tag = "LoginActivity";
  /**
   * Kept so onSuccess can store the same hash that was sent, even when the signature check
   * finishes later.
   */
  private String passwordMD5;

  public static final String FINISH_RECEIVED_ACTION = "com.obmerex.channel.FINISH_RECEIVED_ACTION";

  @Override
  void oncreate() {
    // The layout has to be chosen before initViews, which looks up views by id in it.
    setOrientation(getHostResources().getConfiguration().orientation);
    initViews();
    registerFinishReceiver();
  }

  private void initViews() {
    btn_login = (ProgressButton) findViewById(R.id.btn_login);
    btn_login.setOnButtonClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        hideKeyBoard();
        login();
        StatisticalUtil.updateEvent(that,StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.SDK_LOGIN);
      }
    });

    ib_close = (ImageView) findViewById(R.id.ib_close);
    ib_close.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Closing leaves is_need_login_fail_call set, so onDestroy reports onFail to the game.
        that.finish();
      }
    });

    btn_forget_password = (TextView) findViewById(R.id.btn_forget_password);
    btn_forget_password.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        L.i(tag,"btn_forget_password click...");
        StatisticalUtil.updateEvent(that,StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.CLICK_FORGET_PASSWORD);
        DLPluginManager lPluginManager = DLPluginManager.getInstance(that);
        DLIntent intent = new DLIntent("com.obmerex.channel.sdk", ForgetPasswordActivity.class);
        lPluginManager.startPluginActivity(that, intent);
      }
    });

    et_password = (EditText) findViewById(R.id.et_password);

    et_phone = (EditText) findViewById(R.id.et_phone);

    tv_version = (TextView) findViewById(R.id.tv_version);
    setVersion();

    findViewById(R.id.btn_reg_phone).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.QUICKREGISTER);
        DLPluginManager lPluginManager = DLPluginManager.getInstance(that);
        DLIntent intent = new DLIntent("com.obmerex.channel.sdk", RegPhoneActivity.class);
        lPluginManager.startPluginActivity(that, intent);
        // Cleared before finish so onDestroy does not report a failure while the user goes on to
        // register.
        is_need_login_fail_call = false;
        finish();
      }
    });

    // Loads the logo from the base class field through Glide, caching the transformed result on
    // disk.
    Glide.with(that).load(logo).diskCacheStrategy(DiskCacheStrategy.RESULT).into((ImageView) findViewById(R.id.iv_logo));
  }

  /**
   * Builds text such as "Sv" plus the stored SDK version, then eight spaces, "Gv" and the app's
   * versionName. Either part is left out when its value is empty. If only the app version exists,
   * the text starts with the spaces.
   */
  private void setVersion() {
    StringBuilder sb  = new StringBuilder();
    String yy_version = SPManager.read(that, "yysdk_pref", "sdkVersion", "");
    if (!TextUtils.isEmpty(yy_version)) {
      sb.append("Sv" + yy_version);
    }


    String version = getVersion();
    if (!TextUtils.isEmpty(version)) {
      sb.append("        Gv" + version);
    }

    tv_version.setText(sb.toString());
  }


  /**
   * Returns the host package's versionName, or "" if the lookup throws.
   */
  public String getVersion() {
    String version;
    try {
      PackageManager manager = that.getPackageManager();
      PackageInfo info = manager.getPackageInfo(that.getPackageName(), 0);
      version = info.versionName;
    } catch (Exception e) {
      version = "";
      e.printStackTrace();
    }
    return version;
  }


  @SuppressLint("NewApi")
  private void hideKeyBoard() {
    InputMethodManager imm = (InputMethodManager) that.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(that.getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
  }

  /**
   * Checks the fields in order and stops at the first problem, showing a toast. A username of
   * "abc12" (5 chars) fails the length check. A password must be 6 to 12 letters or digits, so
   * "abc1234" passes and "abc-123" does not. A valid form sends only the MD5 of the password.
   */
  protected void login() {
    if (!NetUtil.isNetworkAvailable(that)) {
      T.show(that, "当前网络不可用");
      return;
    }

    final String username = et_phone.getText().toString();
    final String password = et_password.getText().toString();

    if (TextUtils.isEmpty(username)) {
      T.show(that, "请填写手机号/用户名");
    } else if (username.length() < 6) {
      T.show(that, "手机号/用户名请输入6位及以上字母或数字");
    } else if (TextUtils.isEmpty(password)) {
      T.show(that, "请填写密码");
    } else if (password.length() < 6 || password.length() > 12 || !StringUtil.isNumOrLetter(password)) {
      T.show(that, "密码长度为6到12位字母或数字");
    } else {
      passwordMD5 = StringUtil.getMD5(password);
      LoginJson json = new LoginJson(username,passwordMD5);
      String s = new Gson().toJson(json);
      btn_login.startProgress("正在登录...");
      Http.postJson(that, Constants.URL_LOGIN, s, tag, new com.squareup.okhttp.Callback() {
        @Override public void onFailure(Request request, IOException e) {
          L.i(tag,"onFailure: " + request.toString() + " Exception:" + e.toString());
          // Network failure only resets the button through handler. The activity stays open for
          // another try.
          handler.sendMessage(handler.obtainMessage(LOGIN_FAIL, "当前暂无网络"));
        }

        @Override public void onResponse(Response response) throws IOException {
          L.i(tag,response.toString());
          // The raw body is kept because the external loginCallBack receives this exact JSON, not
          // the parsed object.
          String json = response.body().string();
          L.i(tag,"onResponse json:" + json);
          LoginResultJson resultJson = null;
          try {
            resultJson = new Gson().fromJson(json, LoginResultJson.class);
          } catch (JsonSyntaxException e) {
            e.printStackTrace();
          }
          // Malformed JSON or a missing result block is treated as a busy server, not as a crash.
          if (resultJson == null || resultJson.getResult() == null) {
            handler.sendMessage(handler.obtainMessage(LOGIN_FAIL, "当前网络繁忙"));
            return;
          }

          result = resultJson.getResult();

          if (result.code == 0) {
            // With a game callback set, this activity registers as signCallBack and waits. The
            // verifier is expected to call onSuccess or onFail below, and onDestroy clears the
            // registration.
            if (HttpHelper.getInstance(that).loginCallBack != null) {
              HttpHelper.getInstance(that).signCallBack = LoginActivity.this;
              HttpHelper.getInstance(that).loginCallBack.onSuccess(json);
            } else {
              onSuccess();
            }
          } else {
            // A nonzero code shows the server's own message.
            handler.sendMessage(handler.obtainMessage(LOGIN_FAIL, result.msg));
          }
        }
      });
    }
  }


  /**
   * Stores the session in "yysdk_pref", the same preference file setVersion reads. The password is
   * stored as its hash. A null result writes nothing.
   */
  protected void save2pref(LoginResultJson.Result result, String passwordMD5) {
    if (result != null) {
      SPManager.write(that, "yysdk_pref", "userId", result.userId);
      SPManager.write(that, "yysdk_pref", "userName", result.userName);
      SPManager.write(that, "yysdk_pref", "userNickName", result.nickName);
      SPManager.write(that, "yysdk_pref", "sign", result.sign);
      SPManager.write(that, "yysdk_pref", "loginTime", result.loginTime);
      SPManager.write(that, "yysdk_pref", "password", passwordMD5);
    }
  }

  /**
   * Created with the no-argument constructor, so messages run on the looper of the thread that
   * builds this activity. That lets the network and sign callbacks change views safely through it.
   */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case SEND_VERIFY_CODE_SUCCESS:
          T.show(that, "验证码已发送");
          break;
        case LOGIN_SUCCESS:
          btn_login.successProgress("登录成功");
          // The 500 ms delay keeps the "login succeeded" state visible before the dialog is
          // replaced.
          handler.sendEmptyMessageDelayed(ACTIVITY_FINISH_OK, 500);
          break;
        case SEND_VERIFY_CODE_FAIL:
          T.show(that, (String) msg.obj);
          break;
        case LOGIN_FAIL:
          btn_login.reset("登 录");
          T.show(that, (String) msg.obj);
          break;
        case ACTIVITY_FINISH_OK:
          DLPluginManager lPluginManager = DLPluginManager.getInstance(that);
          // Passes the flags and ad URLs gathered in onSuccess. The ad URLs stay "" when the reply
          // had no sdkAd.
          DLIntent intent = new DLIntent("com.obmerex.channel.sdk", WelcomeBackActivity.class);
          intent.putExtra("is_need_bind_phone", is_need_bind_phone);
          intent.putExtra("IS_FORGET_PASSWORD", is_forget_password);
          intent.putExtra("ad_image_url", ad_image_url);
          intent.putExtra("ad_open_url",ad_click_url);
          lPluginManager.startPluginActivity(that, intent);
          finish();
          break;
        case ACTIVITY_FINISH:
          finish();
          break;
        case SIGN_FAIL:
          btn_login.reset("登 录");
          T.show(that, "验签失败，请您重新登录");
          break;
        default:
          break;
      }
    }

  };

  @Override public void onResume() {
    super.onResume();
    L.i("LoginActivity", "onResume...");
  }

  @Override public void onDestroy() {
    // Fires the failure callback unless one of the paths that clear the flag ran first. The sign
    // callback and the pending request are released afterwards.
    if (is_need_login_fail_call && HttpHelper.getInstance(that).loginCallBack != null) {
      HttpHelper.getInstance(that).loginCallBack.onFail();
    }
    that.unregisterReceiver(mFinishReceiver);
    HttpHelper.getInstance(that).signCallBack = null;
    Http.cancel(that, tag);
  }

  /**
   * Runs either straight from the response callback or from the external sign check. It only
   * collects state and posts LOGIN_SUCCESS, so the caller's thread does not matter.
   */
  @Override
  public void onSuccess() {
    if (result != null) {
      save2pref(result, passwordMD5);

      StatisticalUtil.updateMobileInfo(that);

      if (TextUtils.isEmpty(result.phone)) {
        is_need_bind_phone = true;
      }

      if (result.sdkAd != null) {
        ad_image_url = result.sdkAd.getPicUrl();
        ad_click_url = result.sdkAd.getClickUrl();
      }

      is_forget_password = result.isResetPwd;
    }

    // Cleared even when result is null, so destroying the dialog after this point never reports a
    // failure.
    is_need_login_fail_call = false;

    handler.sendEmptyMessage(LOGIN_SUCCESS);
  }

  /**
   * The sign check rejected the login. The button is reset so the user can retry.
   */
  @Override
  public void onFail() {
    handler.sendEmptyMessage(SIGN_FAIL);
  }

  public void registerFinishReceiver() {
    mFinishReceiver = new FinishReceiver();
    IntentFilter filter = new IntentFilter();
    // The filter gets the highest allowed priority, and any sender of FINISH_RECEIVED_ACTION can
    // close this dialog without triggering the failure callback.
    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
    filter.addAction(FINISH_RECEIVED_ACTION);
    that.registerReceiver(mFinishReceiver, filter);
  }

  public class FinishReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (FINISH_RECEIVED_ACTION.equals(intent.getAction())) { // 收到finish的自发广播
        is_need_login_fail_call = false;
        finish();
      }
    }
  }

  /**
   * Picks a layout from the orientation and the base class's portrait/landscape style values.
   * Styles 1 and 2 use bespoke layouts and call setSize(0.85, 0.85). Any other value uses
   * gc_activity_login and skips setSize. An orientation that is neither portrait nor landscape
   * sets no layout.
   */
  private void setOrientation(int orientation) {
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      switch (portrait) {
        case 1:
          setContentView(R.layout.gc_activity_login_bespoke_portrait_top);
          setSize(0.85,0.85);
          break;
        case 2:
          setContentView(R.layout.gc_activity_login_bespoke_portrait_top_circle);
          setSize(0.85,0.85);
          break;
        default:
          setContentView(R.layout.gc_activity_login);
          break;
      }

    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
      switch (landscape) {
        case 1:
          setContentView(R.layout.gc_activity_login_bespoke_landscape_left);
          setSize(0.85,0.85);
          break;
        case 2:
          setContentView(R.layout.gc_activity_login_bespoke_landscape_right);
          setSize(0.85,0.85);
          break;
        default:
          setContentView(R.layout.gc_activity_login);
          break;
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    setOrientation(newConfig.orientation);
    // The new layout replaces every view, so listeners and fields are bound again. Text typed into
    // the old fields is not copied over.
    initViews();
    super.onConfigurationChanged(newConfig);
  }

}
