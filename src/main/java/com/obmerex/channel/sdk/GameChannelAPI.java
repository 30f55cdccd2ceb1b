/*
 * Implements the plugin interface by passing each call to the HttpHelper instance for the stored
 * context. init must run first, because it stores the context that login, pay and verifySign later
 * hand to HttpHelper.getInstance. It then starts the SDK's setup requests and routes Glide image
 * loads through the SDK's OkHttp client.
 */
package com.obmerex.channel.sdk;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.ui.view.CustomDialog;
import com.obmerex.channel.sdk.util.HttpHelper;
import com.obmerex.channel.sdk.util.StatisticalUtil;
import com.ralleren.myinterface.LoginCallBack;
import com.ralleren.myinterface.PayCallBack;
import com.ralleren.myinterface.PlugInterface;

import java.io.InputStream;

public class GameChannelAPI implements PlugInterface {

    /**
     * Null until init runs.
     */
    private Context context;

    public GameChannelAPI() {
    }

    /**
     * 初始化插件
     */
    public void init(final Context context) {

        this.context = context;

        // A failure here is caught on its own, so the reporting and setup steps below still run.
        try {
            HttpHelper.getInstance(context).getId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 这里最好捕获一下异常
        try {
            // These two calls share one guard, so a failure in dayAct also skips updateMobileInfo.
            // The getSDKInfo and checkUpdate calls after this block are unguarded, so their
            // exceptions reach the caller.
            HttpHelper.dayAct(context);
            StatisticalUtil.updateMobileInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // 获取SDK信息
        HttpHelper.getInstance(context).getSDKInfo();

        // 检查更新
        HttpHelper.getInstance(context).checkUpdate();

        // Glide 通过 SDK 的 OkHttp 客户端加载图片
        Glide.get(context).register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(Http.getOkHttpClient(context)));
    }


    public void login(boolean isSwitch, LoginCallBack callBack) {
        HttpHelper.getInstance(context).login(isSwitch, callBack);

    }

    public void pay(String productPrice, String productName, String outTradeNo, String userID, String userName,
                    String serviceCode, String serviceName, String gameRoleID, String extras, PayCallBack callback) {
        HttpHelper.getInstance(context).pay(productPrice, productName, outTradeNo, userID, userName, serviceCode, serviceName, gameRoleID, extras, callback);
    }

    /**
     * Uses the context passed in, not the stored one, so it works even before init.
     */
    public void alertDialog(Context context, String title, String content, String left, String right, boolean close, CustomDialog.OnCustomDialogListener l) {
        CustomDialog dialog = new CustomDialog(context, title, content, left, right, close, l);
        dialog.show();
    }

    public interface VerifySignCallBack {
        public void onSuccess();

        public void onFail();
    }

    /**
     * Does nothing when HttpHelper holds no sign callback; otherwise isSuccess picks onSuccess or
     * onFail.
     */
    public void verifySign(boolean isSuccess) {
        if (HttpHelper.getInstance(context) != null && HttpHelper.getInstance(context).signCallBack != null) {
            if (isSuccess) {
                HttpHelper.getInstance(context).signCallBack.onSuccess();
            } else {
                HttpHelper.getInstance(context).signCallBack.onFail();
            }

        }

    }

}
