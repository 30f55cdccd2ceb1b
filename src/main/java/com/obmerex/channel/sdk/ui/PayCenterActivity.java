/*
 * Runs the payment screen for one order. It splits the order amount between platform coin (platCy)
 * and a real payment, lets the user pick one of the enabled payment channels, and asks the server
 * for that channel's payment parameters. It then launches the matching payment SDK and shows the
 * outcome. oncreate reads the order and channel flags from the Intent. toPay posts to
 * Constants.URL_TOPAY, and its callback turns the reply into a Handler message whose what value
 * picks the launcher. SDK outcomes arrive through onActivityResult or an SDK_PAY_FLAG message and
 * end in payResult, which records code and failInfo for onDestroy to report to HttpHelper's
 * payCallBack.
 */
package com.obmerex.channel.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.common.PayResult;
import com.obmerex.channel.sdk.entity.PayCheckEntity;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.request.SendPayInfo;
import com.obmerex.channel.sdk.http.request.ToPayJson;
import com.obmerex.channel.sdk.http.response.ToPayResultJson;
import com.obmerex.channel.sdk.http.response.ToPayResultJson.Content;
import com.obmerex.channel.sdk.http.response.ToPayResultJson.Result;
import com.obmerex.channel.sdk.ui.view.CustomDialog;
import com.obmerex.channel.sdk.ui.view.GCCheckGroup;
import com.obmerex.channel.sdk.ui.view.ProgressButton;
import com.obmerex.channel.sdk.util.HttpHelper;
import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.MathUtil;
import com.obmerex.channel.sdk.util.PhoneUtil;
import com.obmerex.channel.sdk.util.SPManager;
import com.obmerex.channel.sdk.util.T;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pribetra.plugin.api.PribetraPlugin;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Function: 支付界面
 */
public class PayCenterActivity extends BaseDialogActivity implements View.OnClickListener {
    /**
     * Intent extra keys read in oncreate; amount and platCy are ints and are shown divided by 100,
     * and every ISSHOW flag defaults to false when the extra is absent.
     */
    public static final String ORDERID = "orderid";
    public static final String AMOUNT = "amount";
    public static final String PLATCY = "platCy";
    public static final String ISSHOW_ALIPAY = "isshow_alipay";
    public static final String ISSHOW_YLZF = "isshow_ylzf";
    public static final String ISSHOW_NOWWECHAT = "isshow_nowwechat";
    public static final String ISSHOW_NOWALIPAY = "isshow_nowalipay";
    public static final String ISSHOW_NOWYLZF = "isshow_nowylzf";
    public static final String ISSHOW_PTB = "isshow_ptb";
    public static final String ISSHOW_HEEALIPAY = "isshow_heealipay";
    public static final String ISSHOW_HEEWECHAT = "isshow_heewechat";
    public static final String ISSHOW_HEEYLZF = "isshow_heeylzf";

    /**
     * Message what values for handler; they only need to differ from each other and from the
     * PAY_HEE values, since all of them share one switch in handleMessage.
     */
    private static final int FINISH_ACTIVITY = 32;
    private static final int SDK_PAY_FLAG = 33;
    private static final int TO_PAY_FAIL = 34;
    private static final int PAY_WEIXIN = 35;
    private static final int PAY_YLZF = 36;
    private static final int PAY_NOWYLZF = 37;
    private static final int PAY_ALIPAY = 38;
    private static final int PAY_NOWALIPAY = 39;

    private static final int PAY_PTB = 40;
    private static final int TO_PAY_INFO_EMPTY = 41;

    /**
     * Status codes stored in code and passed to payCallBack.onFail; PAY_CANCEL is the starting
     * value that onDestroy treats as the user leaving without a result.
     */
    private static final int PAY_SUCCESS = 1;
    private static final int PAY_FAIL = 2;
    private static final int PAY_PROCESS = 3;
    private static final int PAY_CANCEL = 0;

    private static final int PAY_HEEALIPAY = 48;
    private static final int PAY_HEEWECHAT = 49;
    private static final int PAY_HEEYLZF = 50;
    private GCCheckGroup pay_check_group;
    /**
     * Set in toPay before the request is sent and read again inside the response callback, so the
     * callback's branch follows the channel chosen at the moment of the tap.
     */
    USERPAY_TYPE payType;
    private Button btn_result;
    private TextView tv_message;
    private TextView tv_coin_text;
    private TextView tv_coin;
    private ImageButton btn_closed;
    private FrameLayout fl_content;
    private RelativeLayout rl_message;

    private String orderId;
    private boolean isshow_alipay;
    private boolean isshow_ylzf;
    private boolean isshow_nowwechat;
    private boolean isshow_nowalipay;
    private boolean isshow_nowylzf;
    private View line_paytype;
    private View line_ptb;
    private RelativeLayout rl_pay_type;
    private RelativeLayout rl_ptb;
    /**
     * Display strings built in oncreate and pushed to the views by setText; each stays null if the
     * Intent is missing, which setText skips.
     */
    private String amountStr;
    private String platCyStrHint;
    private String platCyStr;
    private int amount;
    private int platCy;
    private String realAmountStr;
    /**
     * Values actually sent to the server: payAmount is the part left to pay by a channel,
     * payPlatCy the coin used, both in the same units as the amount extra.
     */
    private int payAmount;
    private int payPlatCy;
    private ImageButton btn_back;
    private TextView tv_recharge_num;
    private TextView tv_pay_num;
    private ProgressButton btn_pay;
    private boolean isshow_ptb;

    private boolean isshow_heealipay;
    /**
     * Selectors used only by payHee to choose the trailing field of the data string; they are
     * distinct from the message codes PAY_HEE*, which route to payHee.
     */
    private final int TYPE_HEEALIPAY = 256;
    private final int TYPE_HEEYLZF = 257;
    private final int TYPE_HEEWECHAT = 258;
    private boolean isshow_heeylzf;
    private boolean isshow_heewechat;

    private String tag = "PayCenterActivity";

    @Override
    void oncreate() {
        setContentView(R.layout.gc_activity_paycenter);
        initView();
        Intent data = getIntent();
        if (data != null) {
            orderId = data.getStringExtra(ORDERID);
            amount = data.getIntExtra(AMOUNT, 0);
            platCy = data.getIntExtra(PLATCY, 0);
            isshow_alipay = data.getBooleanExtra(ISSHOW_ALIPAY, false);
            isshow_ylzf = data.getBooleanExtra(ISSHOW_YLZF, false);

            isshow_nowwechat = data.getBooleanExtra(ISSHOW_NOWWECHAT, false);
            isshow_nowalipay = data.getBooleanExtra(ISSHOW_NOWALIPAY, false);
            isshow_nowylzf = data.getBooleanExtra(ISSHOW_NOWYLZF, false);
            isshow_ptb = data.getBooleanExtra(ISSHOW_PTB, false);

            isshow_heealipay = data.getBooleanExtra(ISSHOW_HEEALIPAY, false);
            isshow_heeylzf = data.getBooleanExtra(ISSHOW_HEEYLZF, false);
            isshow_heewechat = data.getBooleanExtra(ISSHOW_HEEWECHAT, false);

            // Must run before the amount split below, because setVisiable sets platCy to 0 when
            // the PTB channel is not shown, so no coin is deducted.
            setVisiable();

            // Worked case for the branch below: amount 1000 and platCy 300 give payDiff 700, so
            // payAmount is 700 and payPlatCy 300. With amount 300 and platCy 1000, payDiff is
            // -700, so payAmount is 0 and payPlatCy is capped at 300.
            String amountText = MathUtil.div(amount + "", "100");
            String platCyText = MathUtil.div(platCy + "", "100");
            int payDiff = amount - platCy;
            if (payDiff > 0) {
                amountStr = "￥ " + amountText;
                platCyStrHint = "共" + cutZero(platCyText) + "个，可使用" + cutZero(platCyText) + "个抵￥ " + platCyText;
                platCyStr = "- ￥ " + platCyText;
                realAmountStr = "￥ " + MathUtil.div(payDiff + "", "100");
                payAmount = payDiff;
                payPlatCy = platCy;
            } else if (payDiff == 0) {
                amountStr = "￥ " + amountText;
                platCyStrHint = "共" + cutZero(platCyText) + "个，可使用" + cutZero(platCyText) + "个抵￥ " + platCyText;
                platCyStr = "- ￥ " + platCyText;
                realAmountStr = "￥ 0.00";
                payAmount = 0;
                payPlatCy = platCy;
                hidePayType();
            } else {
                amountStr = "￥ " + amountText;
                platCyStrHint = "共" + cutZero(platCyText) + "个，可使用" + cutZero(platCyText) + "个抵￥ " + platCyText;
                platCyStr = "- ￥ " + amountText;
                realAmountStr = "￥ 0.00";
                payAmount = 0;
                payPlatCy = amount;
                hidePayType();
            }
        }

        // Runs even when there is no Intent, in which case every display string is null and no
        // view text is changed.
        setText();
    }

    /**
     * Builds the channel list in a fixed order, one PayCheckEntity per enabled flag. Several
     * entries can share a label (two alipay-style rows, for example), and they differ only by
     * their USERPAY_TYPE. It also decides whether the coin row and the channel picker are visible.
     */
    private void setVisiable() {
        List<PayCheckEntity> entitys = new ArrayList<PayCheckEntity>();
        if (isshow_alipay) {
            PayCheckEntity entity = new PayCheckEntity(R.drawable.gc_pay_alipay, R.drawable.gc_check_normal,
                    "支付宝支付", USERPAY_TYPE.ALIPAY);
            entitys.add(entity);
        }

        if (isshow_nowalipay) {
            PayCheckEntity entity = new PayCheckEntity(R.drawable.gc_pay_alipay, R.drawable.gc_check_normal,
                    "支付宝支付", USERPAY_TYPE.NOWALIPAY);
            entitys.add(entity);
        }

        if (isshow_nowwechat) {
            PayCheckEntity entity = new PayCheckEntity(R.drawable.gc_pay_wechat, R.drawable.gc_check_normal,
                    "微信支付", USERPAY_TYPE.NOWWECHAT);
            entitys.add(entity);
        }

        if (isshow_ylzf) {
            PayCheckEntity entity = new PayCheckEntity(R.drawable.gc_pay_unionpay, R.drawable.gc_check_normal,
                    "银联支付", USERPAY_TYPE.YLZF);
            entitys.add(entity);
        }

        if (isshow_nowylzf) {
            PayCheckEntity entity = new PayCheckEntity(R.drawable.gc_pay_unionpay, R.drawable.gc_check_normal,
                    "银联支付", USERPAY_TYPE.NOWYLZF);
            entitys.add(entity);
        }

        if (isshow_heealipay) {
            PayCheckEntity entity = new PayCheckEntity(R.drawable.gc_pay_alipay, R.drawable.gc_check_normal,
                    "支付宝支付", USERPAY_TYPE.HEEALIPAY);
            entitys.add(entity);
        }

        if (isshow_heewechat) {
            PayCheckEntity entity = new PayCheckEntity(R.drawable.gc_pay_wechat, R.drawable.gc_check_normal,
                    "微信支付", USERPAY_TYPE.HEEWECHAT);
            entitys.add(entity);
        }

        if (isshow_heeylzf) {
            PayCheckEntity entity = new PayCheckEntity(R.drawable.gc_pay_unionpay, R.drawable.gc_check_normal,
                    "快捷支付", USERPAY_TYPE.HEEYLZF);
            entitys.add(entity);
        }

        // GCCheckGroup.getType is what toPay later reads, so the selectable types are exactly the
        // ones added here.
        pay_check_group.setList(entitys);

        if (isshow_ptb) {
            line_ptb.setVisibility(View.VISIBLE);
            rl_ptb.setVisibility(View.VISIBLE);
        } else {
            // Zeroing platCy here makes oncreate compute payDiff as the full amount, so the whole
            // order goes through a channel.
            platCy = 0;
            line_ptb.setVisibility(View.GONE);
            rl_ptb.setVisibility(View.GONE);
        }

        // Also hides the coin row when PTB is enabled but the user has no coin, since there is
        // nothing to deduct.
        if (platCy == 0) {
            line_ptb.setVisibility(View.GONE);
            rl_ptb.setVisibility(View.GONE);
        }

        // With no channel enabled the picker is hidden; toPay would then return early with the
        // "choose a payment method" toast unless payAmount is 0.
        if (!isshow_alipay
                && !isshow_ylzf
                && !isshow_nowwechat
                && !isshow_nowalipay
                && !isshow_nowylzf
                && !isshow_heealipay
                && !isshow_heewechat
                && !isshow_heeylzf) {
            hidePayType();
        }
    }

    /**
     * Strips trailing zeros after a decimal point, and the point itself if it ends up last. For
     * example "3.00" becomes "3.0", then "3.", then "3"; "2.50" becomes "2.5"; "100" has no point
     * and is returned as is. Empty or null input is returned unchanged.
     */
    private String cutZero(String s) {
        if (!TextUtils.isEmpty(s)) {
            // The contains(".") guard keeps zeros in whole numbers such as "100"; the break stops
            // once the point is removed, so digits before it are never cut.
            while ((s.endsWith("0") || s.endsWith(".")) && s.contains(".")) {
                if (s.endsWith(".")) {
                    s = s.substring(0, s.length() - 1);
                    break;
                }
                s = s.substring(0, s.length() - 1);
            }
        }
        return s;
    }

    /**
     * Each view keeps its layout text when its string is empty or null.
     */
    private void setText() {
        if (!TextUtils.isEmpty(amountStr)) {
            tv_recharge_num.setText(amountStr);
        }
        if (!TextUtils.isEmpty(platCyStrHint)) {
            tv_coin_text.setText(platCyStrHint);
        }
        if (!TextUtils.isEmpty(platCyStr)) {
            tv_coin.setText(platCyStr);
        }
        if (!TextUtils.isEmpty(realAmountStr)) {
            tv_pay_num.setText(realAmountStr);
        }
    }

    /**
     * Switches the dialog from the payment form to the result panel and records status and message
     * in code and failInfo for onDestroy. Only PAY_SUCCESS shows the given message; PAY_FAIL and
     * PAY_PROCESS show fixed texts, so their message is used only as failInfo. Other status values
     * change the panel visibility and code but set no text.
     */
    private void payResult(int status, String message) {
        fl_content.setVisibility(View.GONE);// 支付布局
        btn_back.setVisibility(View.GONE);
        // Replaces the listener set in initView, so after a result the close button finishes at
        // once instead of asking through the confirm dialog.
        btn_closed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                that.finish();
            }
        });// 关闭
        rl_message.setVisibility(View.VISIBLE);// 支付结果布局
        tv_message.setVisibility(View.VISIBLE);
        btn_result.setVisibility(View.VISIBLE);

        // Overwriting code here means onDestroy will not send the cancel record once any result
        // has been shown.
        code = status;
        failInfo = message;

        // On the result panel btn_result always finishes the activity (FINISH_ACTIVITY in
        // onClick), whatever label it shows here.
        if (status == PAY_SUCCESS) {
            tv_message.setText(message);
            tv_message.setTextColor(Color.parseColor("#ff8941"));
            Drawable top = getResources().getDrawable(R.drawable.gc_iv_pay_result_success);
            tv_message.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            btn_result.setText("回到游戏");
        } else if (status == PAY_FAIL) {
            tv_message.setText("支付失败");
            tv_message.setTextColor(Color.parseColor("#ef5350"));
            Drawable top = getResources().getDrawable(R.drawable.gc_iv_pay_reqult_fail);
            tv_message.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            btn_result.setText("重新支付");
        } else if (status == PAY_PROCESS) {
            tv_message.setText("如果订单未支付，可以重新支付\n如果订单已支付，请进入游戏查看");
            tv_message.setTextColor(Color.parseColor("#666666"));
            Drawable top = getResources().getDrawable(R.drawable.gc_iv_pay_result_process);
            tv_message.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
            btn_result.setText("回到游戏");
        }
    }

    /**
     * Looks up every view and wires the click listeners; the pay button uses ProgressButton's own
     * listener setter, but its clicks still reach onClick here.
     */
    private void initView() {
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        tv_message = (TextView) findViewById(R.id.tv_message);
        btn_result = (Button) findViewById(R.id.btn_result);
        btn_result.setOnClickListener(this);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);

        line_ptb = findViewById(R.id.line_ptb);
        rl_ptb = (RelativeLayout) findViewById(R.id.rl_ptb);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        btn_closed = (ImageButton) findViewById(R.id.btn_closed);
        btn_closed.setOnClickListener(this);
        tv_recharge_num = (TextView) findViewById(R.id.tv_recharge_num);
        tv_coin_text = (TextView) findViewById(R.id.tv_coin_text);
        tv_coin = (TextView) findViewById(R.id.tv_coin);
        tv_pay_num = (TextView) findViewById(R.id.tv_pay_num);
        rl_pay_type = (RelativeLayout) findViewById(R.id.rl_pay_type);
        line_paytype = findViewById(R.id.line_paytype);
        pay_check_group = (GCCheckGroup) findViewById(R.id.pay_check_group);
        btn_pay = (ProgressButton) findViewById(R.id.btn_pay);
        btn_pay.setText("立即充值");
        btn_pay.setOnButtonClickListener(this);
    }

    /**
     * Hides the channel picker and its divider; called when nothing is left to pay or no channel
     * is enabled.
     */
    private void hidePayType() {
        rl_pay_type.setVisibility(View.GONE);
        line_paytype.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        L.i("LoginActivity", "onResume...");
    }

    /**
     * Starts an order. It checks connectivity, picks the channel (or PTB when nothing is left to
     * pay), and posts a ToPayJson to Constants.URL_TOPAY. It then routes the reply to handler,
     * either with a launch message for the chosen channel or with TO_PAY_FAIL or
     * TO_PAY_INFO_EMPTY. It only sends; the SDK is started later, in handleMessage.
     */
    private void toPay() {
        ConnectivityManager con = (ConnectivityManager) that.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = con.getActiveNetworkInfo();
        // Without an active connected network only a toast is shown; no request is made and code
        // is left as it was.
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            // A channel is required only when real money is due; payAmount 0 means the coin covers
            // everything.
            if (payAmount > 0) {
                payType = pay_check_group.getType();
                if (payType == null) {
                    T.show(that, "请选择支付方式");
                    return;
                }
            } else {
                payType = USERPAY_TYPE.PTB;
            }

            // The user id is read from the "yysdk_pref" preferences with "" as the default, so an
            // unsaved id is sent as an empty string.
            String userId = SPManager.read(that, "yysdk_pref", "userId", "");

            ToPayJson json = new ToPayJson(userId, orderId, payAmount + "", payPlatCy + "", payType.getCode(), "",
                    PhoneUtil.getIpAddress());
            Gson gson = new Gson();
            String s = gson.toJson(json);

            // Puts the pay button into its progress state; each failure message handled below
            // calls failProgress, and PAY_PTB calls successProgress or failProgress.
            btn_pay.startProgress("正在支付...");

            L.i(tag, "s:" + s);
            // All results go through handler rather than touching views here, so the SDK calls and
            // UI updates run in handleMessage on the handler's thread.
            Http.postJson(that, Constants.URL_TOPAY, s, tag, new Callback() {

                @Override
                public void onResponse(Response response) throws IOException {
                    L.i(tag, "onResponse: " + response.toString());
                    String json = response.body().string();
                    L.i(tag, "onResponse json:" + json);

                    // An empty body counts as a failure and sets code to PAY_FAIL, so closing
                    // afterwards reports this failure rather than a cancel.
                    if (TextUtils.isEmpty(json)) {
                        code = PAY_FAIL;
                        failInfo = "获取支付信息为空";
                        handler.sendMessage(handler.obtainMessage(TO_PAY_INFO_EMPTY, "获取支付信息为空"));
                    } else {
                        try {
                            Gson gson = new Gson();
                            ToPayResultJson js = gson.fromJson(json, ToPayResultJson.class);

                            if (js != null) {
                                Result result = js.getResult();
                                if (result != null) {
                                    // For PTB the whole Result is passed on and result.code is
                                    // judged in the PAY_PTB case; other channels are checked here
                                    // and need a non-null content.
                                    if (payType == USERPAY_TYPE.PTB) {
                                        L.i(tag, "平台币支付");
                                        handler.sendMessage(handler.obtainMessage(PAY_PTB, result));
                                    } else {
                                        // A non-zero result code is treated as a server-side
                                        // refusal, and result.msg becomes both the button text and
                                        // failInfo.
                                        if (result.code != 0) {
                                            code = PAY_FAIL;
                                            failInfo = result.msg;
                                            handler.sendMessage(handler.obtainMessage(TO_PAY_INFO_EMPTY,
                                                                                             result.msg));
                                        } else {
                                            Content content = result.content;
                                            if (content == null) {
                                                code = PAY_FAIL;
                                                failInfo = "获取支付信息为空";
                                                handler.sendMessage(handler.obtainMessage(TO_PAY_INFO_EMPTY,
                                                                                                 "获取支付信息为空"));
                                            } else {
                                                // Maps the channel to its launch message. PTB cannot
                                                // reach this switch, so default only covers a type
                                                // with no handler case.
                                                switch (payType) {
                                                case ALIPAY:
                                                    L.i(tag, "支付宝支付");
                                                    handler.sendMessage(handler.obtainMessage(PAY_ALIPAY, content));
                                                    break;
                                                case NOWALIPAY:
                                                    L.i(tag, "现在支付宝支付");
                                                    handler.sendMessage(handler.obtainMessage(PAY_NOWALIPAY, content));
                                                    break;
                                                case NOWWECHAT:
                                                    L.i(tag, "现在微信支付");
                                                    handler.sendMessage(handler.obtainMessage(PAY_WEIXIN, content));
                                                    break;
                                                case YLZF:
                                                    L.i(tag, "银联支付");
                                                    handler.sendMessage(handler.obtainMessage(PAY_YLZF, content));
                                                    break;
                                                case NOWYLZF:
                                                    L.i(tag, "现在银联支付");
                                                    handler.sendMessage(handler.obtainMessage(PAY_NOWYLZF, content));
                                                    break;
                                                case HEEALIPAY:
                                                    L.i(tag, "汇付支付宝支付");
                                                    handler.sendMessage(handler.obtainMessage(PAY_HEEALIPAY, content));
                                                    break;
                                                case HEEWECHAT:
                                                    L.i(tag, "汇付微信支付");
                                                    handler.sendMessage(handler.obtainMessage(PAY_HEEWECHAT, content));
                                                    break;
                                                case HEEYLZF:
                                                    L.i(tag, "汇付银联支付");
                                                    handler.sendMessage(handler.obtainMessage(PAY_HEEYLZF, content));
                                                    break;
                                                default:
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Covers a null parse result or a missing result object, which the
                            // nested checks above pass over without sending anything.
                            if (js == null || js.getResult() == null) {
                                code = PAY_FAIL;
                                failInfo = "获取支付信息为空";
                                handler.sendMessage(handler.obtainMessage(TO_PAY_INFO_EMPTY, "获取支付信息为空"));
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            code = PAY_FAIL;
                            failInfo = "获取支付信息失败";
                            handler.sendMessage(handler.obtainMessage(TO_PAY_FAIL, "获取支付信息失败"));
                        }
                    }

                }

                @Override
                public void onFailure(Request request, IOException e) {
                    L.i(tag, "onFailure: " + request.toString() + " Exception:" + e.toString());
                    code = PAY_FAIL;
                    failInfo = "获取支付信息失败";
                    handler.sendMessage(handler.obtainMessage(TO_PAY_FAIL, "获取支付信息失败"));
                }
            });

        } else {
            T.show(that, "无网络连接，请检查网络设置");
        }

    }

    /**
     * Starts the UnionPay JAR flow with the server's transaction number tn; the outcome comes back
     * through onActivityResult.
     */
    protected void payYlzf(Content content) {
        String tn = content.tn;
        String mode = "01";
        L.i(tag,"tn:"+tn);

        UPPayAssistEx.startPayByJAR(that, PayActivity.class, null, null, tn, mode);
    }

    /**
     * Joins the server's content string with its signature and signature type as extra query
     * fields and hands the result to IpaynowPlugin; the result arrives in onActivityResult.
     */
    protected void payWechat(Content content) {
        String data = content.content + "&mhtSignature=" + content.mhtSignature + "&mhtSignType=" + content.mhtSignType;
        L.i(tag, "支付信息：" + data);
        IpaynowPlugin.pay(that, data);

    }

    /**
     * Same data string as payWechat, but it first calls IpaynowPlugin.setPayLoading(null) before
     * paying.
     */
    protected void payNowAlipay(Content content) {
        String data = content.content + "&mhtSignature=" + content.mhtSignature + "&mhtSignType=" + content.mhtSignType;
        L.i(tag, "支付信息：" + data);
        IpaynowPlugin.setPayLoading(null);
        IpaynowPlugin.pay(that, data);
    }

    protected void payNowYlzf(Content content) {
        String data = content.content + "&mhtSignature=" + content.mhtSignature + "&mhtSignType=" + content.mhtSignType;
        L.i(tag, "现在银联支付信息：" + data);
        IpaynowPlugin.setPayLoading(null);
        IpaynowPlugin.pay(that, data);
    }

    /**
     * Builds a comma-joined string of tokenId, agentId, billNo and a per-channel trailing field
     * chosen by type, then passes it to PribetraPlugin.pay. For a type other than the three
     * TYPE_HEE values, data stays "" and is still passed.
     */
    protected void payHee(Content content, int type) {
        String data = "";
        switch (type) {
            case TYPE_HEEALIPAY:
                data = content.tokenId + "," + content.agentId + "," + content.billNo + "," + "22";
                L.i(tag, "汇付支付宝支付信息：" + data);
                break;
            case TYPE_HEEWECHAT:
                data = content.tokenId + "," + content.agentId + "," + content.billNo + "," + "30";
                L.i(tag, "汇付微信支付信息：" + data);
                break;
            case TYPE_HEEYLZF:
                data = content.tokenId + "," + content.agentId + "," + content.billNo + "," + "18";
                L.i(tag, "汇付银联支付支付信息：" + data);
                break;
        }

        PribetraPlugin.pay(that, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // For resultCode 4128 the extras carry respCode and respMessage. Both blocks below can run
        // for one result; the later payResult call overwrites the panel and code set by the
        // earlier one.
        if (resultCode == 4128) {
            String respCode = data.getExtras().getString("respCode");
            String respMessage = data.getExtras().getString("respMessage");

            if ("01".equals(respCode)) {
                payResult(PAY_SUCCESS, "交易状态:成功");
            }
            if ("00".equals(respCode)) {
                payResult(PAY_PROCESS, "交易状态:处理中");
            }
            if ("-1".equals(respCode)) {
                payResult(PAY_FAIL, "交易状态:失败");
            }

            // respMessage is parsed as a PayResult: "9000" means success, "8000" means pending,
            // and anything else, including an unparsable status, means failure.
            if (!TextUtils.isEmpty(respMessage)) {
                PayResult payResult = new PayResult(respMessage);
                String resultStatus = payResult.getResultStatus();

                if (TextUtils.equals(resultStatus, "9000")) {
                    payResult(PAY_SUCCESS, "交易状态:成功");
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    payResult(PAY_PROCESS, "交易状态:处理中");
                } else {
                    payResult(PAY_FAIL, "交易状态:失败");
                }
            }
        } else {
            // For every other result code, respCode is checked first and pay_result second; when
            // both are empty the result is a plain failure.
            String respCode = data.getExtras().getString("respCode");
            String errorCode = data.getExtras().getString("errorCode");
            String respMsg = data.getExtras().getString("respMsg");
            String payResult = data.getExtras().getString("pay_result");

            StringBuilder message = new StringBuilder();
            // Only "00" counts as success here. An unlisted non-empty respCode matches no branch,
            // so no result is shown and code stays as it was.
            if (!TextUtils.isEmpty(respCode)) {
                if (respCode.equals("00")) {
                    message.append("交易状态:成功");
                    payResult(PAY_SUCCESS, message.toString());
                } else if (respCode.equals("02")) {
                    message.append("交易状态:取消");
                    payResult(PAY_FAIL, message.toString());

                    // Cancels are also reported to the server at once; payResult has already set
                    // code to PAY_FAIL, so onDestroy will not send a second cancel.
                    sendPayInfo2Server(respCode, message.toString());
                } else if (respCode.equals("01")) {
                    message.append("交易状态:失败").append("\n").append("错误码:").append(errorCode).append("原因:" + respMsg);
                    payResult(PAY_FAIL, message.toString());
                } else if (respCode.equals("03")) {
                    message.append("交易状态:未知").append("\n").append("原因:" + respMsg);
                    payResult(PAY_FAIL, message.toString());
                }
            } else if (!TextUtils.isEmpty(payResult)) {
                if (payResult.equalsIgnoreCase("success")) {
                    message.append("支付成功");
                    payResult(PAY_SUCCESS, message.toString());
                } else if (payResult.equalsIgnoreCase("fail")) {
                    message.append("支付失败");
                    payResult(PAY_FAIL, message.toString());
                } else if (payResult.equalsIgnoreCase("cancel")) {
                    message.append("用户取消了支付");
                    payResult(PAY_FAIL, message.toString());
                    sendPayInfo2Server("", payResult);
                }
            } else {
                message.append("支付失败");
                payResult(PAY_FAIL, message.toString());
            }

        }

    }

    /**
     * Posts orderId with a status code and message to Constants.URL_CANNEL_ORDER. The reply is
     * only logged; nothing here depends on it.
     */
    private void sendPayInfo2Server(String code, String msg) {
        SendPayInfo json = new SendPayInfo(orderId, code, msg);
        Gson gson = new Gson();
        String s = gson.toJson(json);

        L.i(tag, "s:" + s);
        Http.postJson(that, Constants.URL_CANNEL_ORDER, s, tag, new Callback() {

            @Override
            public void onResponse(Response response) throws IOException {
                L.i(tag, "onResponse: " + response.toString());
                String json = response.body().string();
                L.i(tag, "onResponse json:" + json);

            }

            @Override
            public void onFailure(Request request, IOException e) {
                L.i(tag, "onFailure: " + request.toString() + " Exception:" + e.toString());
                // When called from onDestroy the activity is already finishing, so a failed report
                // does not touch the pay button.
                if (!that.isFinishing()) {
                    handler.sendMessage(handler.obtainMessage(TO_PAY_FAIL, "获取支付信息失败"));
                }
            }
        });

    }

    /**
     * Builds the order string from content plus quoted sign and sign_type fields. PayTask.pay
     * blocks until the payment UI returns, so it runs on a new thread and hands the raw result
     * string back as SDK_PAY_FLAG.
     */
    protected void payAlipy(Content content) {
        final String payInfo =
                content.content + "&sign=\"" + content.sign + "\"&" + "sign_type=\"" + content.sign_type + "\"";

        L.i(tag, "支付信息：" + payInfo);

        Thread payThread = new Thread() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(that);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;

                handler.sendMessage(msg);
            }

        };

        payThread.start();
    }

    /**
     * Confirms leaving an unfinished payment. The left button finishes the activity, which leads
     * onDestroy to report a cancel if no result was recorded; the right button's handler is empty.
     */
    private void back() {
        CustomDialog dialog = new CustomDialog(that, "温馨提示", "充值尚未完成,确认放弃充值？", "确认退出？", "继续支付", true,
                                                      new CustomDialog.OnCustomDialogListener() {

                                                          @Override
                                                          public void rightBtnClick() {
                                                          }

                                                          @Override
                                                          public void leftBtnClick() {
                                                              that.finish();
                                                          }
                                                      });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_result) {
            handler.sendEmptyMessage(FINISH_ACTIVITY);
        } else if (id == R.id.btn_closed) {
            back();
        } else if (id == R.id.btn_pay) {
            toPay();
        }
    }

    /**
     * Created with no Looper argument, so messages run on the thread that builds the activity.
     * This is where every SDK launch and result panel update happens.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Content content;

            switch (msg.what) {
                case FINISH_ACTIVITY:
                    finish();
                    break;
                case PAY_WEIXIN:
                    content = (Content) msg.obj;
                    payWechat(content);
                    break;
                case PAY_NOWALIPAY:
                    content = (Content) msg.obj;
                    payNowAlipay(content);
                    break;
                case PAY_NOWYLZF:
                    content = (Content) msg.obj;
                    payNowYlzf(content);
                    break;
                case PAY_YLZF:
                    content = (Content) msg.obj;
                    payYlzf(content);
                    break;
                case PAY_ALIPAY:
                    content = (Content) msg.obj;
                    payAlipy(content);
                    break;
                // Interprets the PayTask result string; the SDK's memo is used as the message
                // unless a case below replaces it.
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    String result = payResult.getMemo();

                    // "9000" is the only success status; success always shows a fixed "支付成功" text
                    // instead of the memo.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payResult(PAY_SUCCESS, "支付成功");
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            result = "支付结果确认中";
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            // 用户取消了支付
                            result = "用户中途取消";
                            // A user cancel is reported to the server here; the following
                            // payResult sets code to PAY_FAIL, so onDestroy will not report it
                            // again.
                            sendPayInfo2Server(resultStatus, result);
                        } else if (TextUtils.isEmpty(result)) {
                            result = "支付失败";
                        }

                        // Only "8000" maps to PAY_PROCESS; every other non-success status,
                        // including a cancel, is shown as PAY_FAIL.
                        payResult(TextUtils.equals(resultStatus, "8000") ? PAY_PROCESS : PAY_FAIL, result);
                    }

                    break;
                }
                // Both cases reset the pay button so the user can try again; only TO_PAY_FAIL also
                // shows a toast.
                case TO_PAY_FAIL:
                    btn_pay.failProgress("支付失败");
                    T.show(that, (String) msg.obj);
                    break;
                case TO_PAY_INFO_EMPTY:
                    btn_pay.failProgress((String) msg.obj);
                    break;

                case PAY_HEEALIPAY:
                    content = (Content) msg.obj;
                    payHee(content, TYPE_HEEALIPAY);
                    break;
                case PAY_HEEWECHAT:
                    content = (Content) msg.obj;
                    payHee(content, TYPE_HEEWECHAT);
                    break;
                case PAY_HEEYLZF:
                    content = (Content) msg.obj;
                    payHee(content, TYPE_HEEYLZF);
                    break;
                // The coin-only path has no SDK step: the server's result code alone decides
                // success (0) or failure, and payResult records it.
                case PAY_PTB:
                    Result payPTB = (Result) msg.obj;
                    if (payPTB.code == 0) {
                        String message = "支付成功";
                        btn_pay.successProgress(message);
                        payResult(PAY_SUCCESS, message);
                    } else {
                        String message = payPTB.msg;
                        btn_pay.failProgress(message);
                        payResult(PAY_FAIL, message);
                    }
                    break;
            }
        }
    };

    /**
     * Shared by the request callbacks, payResult and onDestroy; it starts as a cancel, and every
     * shown result or request failure overwrites it.
     */
    private int code = PAY_CANCEL;
    private String failInfo = "用户中途取消";

    @Override
    public void onDestroy() {
        // Only when nothing set a status, such as closing before paying, is a cancel with code
        // "6001" and the default message sent.
        if (code == PAY_CANCEL) {
            sendPayInfo2Server("6001", failInfo);
        }

        // PAY_PROCESS and PAY_CANCEL also go to onFail, with code 3 or 0, so the host tells them
        // apart by that code.
        if (HttpHelper.getInstance(that).payCallBack != null) {
            if (code == PAY_SUCCESS) {
                HttpHelper.getInstance(that).payCallBack.onSuccess();
            } else {
                HttpHelper.getInstance(that).payCallBack.onFail(code, failInfo);
            }
        }

    }

    /**
     * Channel types; code is the value sent to the server in ToPayJson, and name is a display
     * label.
     */
    public enum USERPAY_TYPE {
        ALIPAY("alipay", "支付宝"),
        YLZF("ylzf", "银联支付"),
        NOWALIPAY("nowalipay", "现在支付宝"),
        NOWWECHAT("nowwechat", "现在微信"),
        NOWYLZF("nowylzf", "现在银联支付"),
        HEEALIPAY("heealipay", "汇付支付宝"),
        HEEWECHAT("heewechat", "汇付微信"),
        HEEYLZF("heeylzf", "汇付银联支付"),
        PTB("ptb", "平台币");

        private final String code;
        private final String name;

        USERPAY_TYPE(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Linear search over all values by server code; returns null when no type has that code,
         * including for a null argument.
         */
        public static String getName(String code) {
            for (USERPAY_TYPE c : USERPAY_TYPE.values()) {
                if (c.getCode().equals(code)) {
                    return c.name;
                }
            }
            return null;
        }
    }
}
