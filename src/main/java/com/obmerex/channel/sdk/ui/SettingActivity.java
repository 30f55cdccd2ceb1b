/*
 * Shows a settings dialog with close, change-password and bind-phone entries; each entry opens
 * another plugin activity through DLPluginManager and then finishes this one. oncreate reads the
 * forget-password flag, the bind-phone flag and the ad URLs from the launching intent before
 * calling initViews. It must do so first, because initViews uses the bind-phone flag to decide
 * whether that entry gets a click listener. onClick routes by view id and passes the ad URLs and
 * flags on to the next screen.
 */
package com.obmerex.channel.sdk.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.channel.sdk.R;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

public class SettingActivity extends BaseDialogActivity implements View.OnClickListener{

    public final String BIND_PHONE = "BIND_PHONE";
    /**
     * Intent extra key for an int flag; the value 1 sends the change-password entry to
     * ResetPasswordActivity.
     */
    public static final String IS_FORGET_PASSWORD = "IS_FORGET_PASSWORD";
    private String ad_image_url = "";
    private String ad_click_url = "";
    /**
     * Stays 0 when the extra is missing.
     */
    private int is_forget_password = 0;
    private boolean is_need_bind_phone = false;

    @Override
    void oncreate() {
        is_forget_password =  getIntent().getIntExtra(IS_FORGET_PASSWORD,0);
        is_need_bind_phone = getIntent().getBooleanExtra("is_need_bind_phone", false);
        ad_image_url = getIntent().getStringExtra("ad_image_url");
        ad_click_url = getIntent().getStringExtra("ad_open_url");
        setContentView(R.layout.gc_activity_setting);
        initViews();
    }
    private void initViews(){
        findViewById(R.id.ib_close).setOnClickListener(this);
        findViewById(R.id.tv_reset_password).setOnClickListener(this);
        TextView tv_bind_phone = (TextView) findViewById(R.id.tv_bind_phone);
        // Only a user who still needs to bind a phone gets a click listener here; otherwise the
        // entry gets grey text, a different background and a different top icon, and no listener.
        if(is_need_bind_phone){
            tv_bind_phone.setOnClickListener(this);
        }else{
            tv_bind_phone.setTextColor(Color.parseColor("#888888"));
            tv_bind_phone.setBackgroundResource(R.drawable.gc_bg_btn_setting_nor);
            tv_bind_phone.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.gc_bind_phone_not_need,0,0);

        }
    }

    @Override
    public void onDestroy() {
         super.onDestroy();
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ib_close:
                that.finish();
                break;
            case R.id.tv_reset_password:
                // The change-password entry opens ResetPasswordActivity when a phone bind is still
                // needed or the forget-password flag is 1. It passes the ad URLs and the bind flag
                // so that screen can follow up when it closes; otherwise it opens
                // ForgetPasswordActivity.
                if(is_need_bind_phone){
                    DLPluginManager resetPasswordluginManager = DLPluginManager
                            .getInstance(that);
                    DLIntent resetPasswordIntent = new DLIntent("com.obmerex.channel.sdk",
                            ResetPasswordActivity.class);
                    resetPasswordIntent.putExtra("ad_image_url", ad_image_url);
                    resetPasswordIntent.putExtra("ad_open_url", ad_click_url);
                    resetPasswordIntent.putExtra("is_need_bind_phone", is_need_bind_phone);
                    resetPasswordluginManager.startPluginActivity(that, resetPasswordIntent);
                    // Every branch finishes this dialog after starting the next screen.
                    that.finish();

                }else if(is_forget_password == 1){
                    DLPluginManager resetPasswordluginManager = DLPluginManager
                            .getInstance(that);
                    DLIntent resetPasswordIntent = new DLIntent("com.obmerex.channel.sdk",
                            ResetPasswordActivity.class);
                    resetPasswordIntent.putExtra("ad_image_url", ad_image_url);
                    resetPasswordIntent.putExtra("ad_open_url", ad_click_url);
                    resetPasswordIntent.putExtra("is_need_bind_phone", is_need_bind_phone);
                    resetPasswordluginManager.startPluginActivity(that, resetPasswordIntent);
                    that.finish();
                }else{
                    DLPluginManager resetPasswordluginManager = DLPluginManager
                            .getInstance(that);
                    DLIntent resetPasswordIntent = new DLIntent("com.obmerex.channel.sdk",
                            ForgetPasswordActivity.class);
                    // ForgetPasswordActivity gets neither the ad URLs nor the bind flag.
                    resetPasswordIntent.putExtra("IS_LOGIN_CALL", false);//用户主动请求时为false
                    resetPasswordluginManager.startPluginActivity(that, resetPasswordIntent);
                    that.finish();
                }
                break;
            case R.id.tv_bind_phone:
                if(is_need_bind_phone){
                    DLPluginManager phonePluginManager = DLPluginManager
                            .getInstance(that);
                    DLIntent phoneIntent = new DLIntent("com.obmerex.channel.sdk",
                            BindPhoneActivity.class);
                    phoneIntent.putExtra("ad_image_url", ad_image_url);
                    phoneIntent.putExtra("ad_open_url", ad_click_url);
                    // IS_SHOW_WARN is passed as false when binding is opened from settings.
                    phoneIntent.putExtra("IS_SHOW_WARN", false);
                    phonePluginManager.startPluginActivity(that, phoneIntent);
                    that.finish();
                }else{
                    Toast.makeText(that, "您已绑定过手机号！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
