package com.obmerex.channel.sdk;

public final class R {
    public static final class anim {
        public static final int gc_loading=0x7f040000;
    }
    public static final class attr {
        /**  圆环的宽度
         */
        public static final int border_width=0x7f010000;
        /**  圆环的颜色
         */
        public static final int border_color=0x7f010001;
    }
    public static final class color {
        public static final int yy_transparent=0x7f050000;
        public static final int yy_white=0x7f050001;
        public static final int yy_gray=0x7f050002;
        public static final int yy_red=0x7f050003;
        public static final int yy_translucent_background=0x7f050004;
        public static final int gc_setting_text_color = 0x7f050005;
    }
    public static final class dimen {
        public static final int gc_dimen_dp10=0x7f060000;
    }
    public static final class drawable {
        public static final int gc_ad_close_button_nor=0x7f020000;
        public static final int gc_ad_close_button_pressed=0x7f020001;
        public static final int gc_bg_activity_style=0x7f020002;
        public static final int gc_bg_ad_btn_close_selector=0x7f020003;
        public static final int gc_bg_btn_bind_phone=0x7f020004;
        public static final int gc_bg_btn_close_selector=0x7f020005;
        public static final int gc_bg_btn_login_press=0x7f020006;
        public static final int gc_bg_btn_login_pressed=0x7f020007;
        public static final int gc_bg_btn_login_selector=0x7f020008;
        public static final int gc_bg_btn_modify_password=0x7f020009;
        public static final int gc_bg_btn_press2=0x7f02000a;
        public static final int gc_bg_btn_press3=0x7f02000b;
        public static final int gc_bg_btn_pressed2=0x7f02000c;
        public static final int gc_bg_btn_pressed3=0x7f02000d;
        public static final int gc_bg_btn_selector2=0x7f02000e;
        public static final int gc_bg_btn_selector3=0x7f02000f;
        public static final int gc_bg_btn_setting=0x7f020010;
        public static final int gc_bg_btn_setting_nor=0x7f020011;
        public static final int gc_bg_btn_setting_pre=0x7f020012;
        public static final int gc_bg_dialog=0x7f020013;
        public static final int gc_bg_edittext=0x7f020014;
        public static final int gc_bg_send_verify=0x7f020015;
        public static final int gc_bind_phone_nor=0x7f020016;
        public static final int gc_bind_phone_not_need=0x7f020017;
        public static final int gc_bind_phone_pressed=0x7f020018;
        public static final int gc_btn_back=0x7f020019;
        public static final int gc_btn_closed=0x7f02001a;
        public static final int gc_check_normal=0x7f02001b;
        public static final int gc_check_selected=0x7f02001c;
        /**  复选框
         */
        public static final int gc_checkbox_selector=0x7f02001d;
        public static final int gc_close_button_nor=0x7f02001e;
        public static final int gc_close_button_pressed=0x7f02001f;
        public static final int gc_icon_loading01=0x7f020020;
        public static final int gc_icon_loading02=0x7f020021;
        public static final int gc_icon_loading03=0x7f020022;
        public static final int gc_icon_loading04=0x7f020023;
        public static final int gc_icon_loading05=0x7f020024;
        public static final int gc_icon_loading06=0x7f020025;
        public static final int gc_icon_loading07=0x7f020026;
        public static final int gc_icon_loading08=0x7f020027;
        public static final int gc_icon_loading09=0x7f020028;
        public static final int gc_icon_loading10=0x7f020029;
        public static final int gc_icon_loading11=0x7f02002a;
        public static final int gc_icon_loading12=0x7f02002b;
        public static final int gc_icon_loading13=0x7f02002c;
        public static final int gc_icon_loading14=0x7f02002d;
        public static final int gc_icon_loading_text=0x7f02002e;
        public static final int gc_icon_password_checked=0x7f02002f;
        public static final int gc_icon_password_uncheck=0x7f020030;
        public static final int gc_iv_pay_reqult_fail=0x7f020031;
        public static final int gc_iv_pay_result_process=0x7f020032;
        public static final int gc_iv_pay_result_success=0x7f020033;
        public static final int gc_iv_setting_nor=0x7f020034;
        public static final int gc_iv_setting_pre=0x7f020035;
        public static final int gc_iv_switch=0x7f020036;
        public static final int gc_modify__password_nor=0x7f020037;
        public static final int gc_modify__password_pressed=0x7f020038;
        public static final int gc_password_checkbox_selector=0x7f020039;
        public static final int gc_pay_alipay=0x7f02003a;
        public static final int gc_pay_unionpay=0x7f02003b;
        public static final int gc_pay_wechat=0x7f02003c;
        public static final int ic_launcher=0x7f02003d;
    }
    public static final class id {
        public static final int ad_image=0x7f080000;
        public static final int ib_close=0x7f080002;
        public static final int rl_top=0x7f080003;
        public static final int loading_text=0x7f080001;
        public static final int tv_bind_title=0x7f080004;
        public static final int cb_not_warn=0x7f08000a;
        public static final int ll_bind=0x7f080005;
        public static final int et_phone=0x7f080006;
        public static final int et_code=0x7f080007;
        public static final int btn_send_verify=0x7f080008;
        public static final int btn_bind=0x7f080009;
        public static final int tv_forget_password_title=0x7f08000c;
        public static final int tv_warn=0x7f08000b;
        public static final int ll_forget_password=0x7f08000d;
        public static final int et_password=0x7f08000e;
        public static final int cb_password_visibility=0x7f08000f;
        public static final int tv_login_title=0x7f080011;
        public static final int btn_login=0x7f080013;
        public static final int btn_reg_phone=0x7f080014;
        public static final int btn_forget_password=0x7f080010;
        public static final int iv_logo=0x7f080016;
        public static final int tv_version=0x7f080015;
        public static final int tv_reg_title=0x7f080017;
        public static final int rl_title=0x7f080018;
        public static final int btn_back=0x7f080019;
        public static final int btn_closed=0x7f08001a;
        public static final int line_title=0x7f08001b;
        public static final int fl_content=0x7f08001c;
        public static final int btn_reg_name=0x7f08002d;
        public static final int tv_recharge_num=0x7f08001d;
        public static final int line_ptb=0x7f08001e;
        public static final int rl_ptb=0x7f08001f;
        public static final int tv_coin_text=0x7f080020;
        public static final int tv_coin=0x7f080021;
        public static final int rl_pay_type=0x7f080023;
        public static final int tv_pay_num=0x7f080022;
        public static final int line_paytype=0x7f080026;
        public static final int tv_paytype=0x7f080024;
        public static final int pay_check_group=0x7f080025;
        public static final int btn_pay=0x7f080027;
        public static final int rl_message=0x7f080028;
        public static final int tv_message=0x7f080029;
        public static final int btn_result=0x7f08002a;
        public static final int ll_reg=0x7f08002b;
        public static final int btn_reg=0x7f08002c;
        public static final int et_username=0x7f08002e;
        public static final int ll_login=0x7f080012;
        public static final int ll_reset_password=0x7f08002f;
        public static final int et_new_password=0x7f080030;
        public static final int cb_new_password_visibility=0x7f080031;
        public static final int btn_reset=0x7f080032;
        public static final int ll_setting=0x7f080033;
        public static final int tv_switch_account=0x7f080040;
        public static final int tv_reset_password=0x7f080034;
        public static final int tv_bind_phone=0x7f080035;
        public static final int tv_title=0x7f080042;
        public static final int ib_closed=0x7f080043;
        public static final int ll_btns=0x7f080044;
        public static final int ll_unforce=0x7f080036;
        public static final int btn_cancel=0x7f080037;
        public static final int btn_ok=0x7f080038;
        public static final int ll_force=0x7f080039;
        public static final int btn_force_ok=0x7f08003a;
        public static final int tv_username=0x7f08003b;
        public static final int tv_welcome_center_layout=0x7f08003c;
        public static final int tv_welcome_msg=0x7f08003d;
        public static final int tv_welcome_loading_image=0x7f08003e;
        public static final int tv_welcome_loading_text=0x7f08003f;
        public static final int iv_setting=0x7f080041;
        public static final int btn_Positive=0x7f080046;
        public static final int btn_Negative=0x7f080045;
        public static final int ll_btn=0x7f080047;
        public static final int gc_tv_paytype=0x7f080049;
        public static final int gc_line=0x7f08004a;
        public static final int button=0x7f080048;
    }
    public static final class layout {
        public static final int gc_activity_ad=0x7f030000;
        public static final int gc_activity_bind_phone=0x7f030001;
        public static final int gc_activity_forget_password=0x7f030002;
        public static final int gc_activity_login=0x7f030003;
        public static final int gc_activity_login_bespoke_landscape_left=0x7f030004;
        public static final int gc_activity_login_bespoke_landscape_right=0x7f030005;
        public static final int gc_activity_login_bespoke_portrait_top=0x7f030006;
        public static final int gc_activity_login_bespoke_portrait_top_circle=0x7f030007;
        public static final int gc_activity_paycenter=0x7f030008;
        public static final int gc_activity_reg_phone=0x7f030009;
        public static final int gc_activity_reg_phone_bespoke_landscape_left=0x7f03000a;
        public static final int gc_activity_reg_phone_bespoke_landscape_right=0x7f03000b;
        public static final int gc_activity_reg_phone_bespoke_portrait_top=0x7f03000c;
        public static final int gc_activity_reg_phone_bespoke_portrait_top_circle=0x7f03000d;
        public static final int gc_activity_reg_username=0x7f03000e;
        public static final int gc_activity_reg_username_bespoke_landscape_left=0x7f03000f;
        public static final int gc_activity_reg_username_bespoke_landscape_right=0x7f030010;
        public static final int gc_activity_reg_username_bespoke_portrait_top=0x7f030011;
        public static final int gc_activity_reg_username_bespoke_portrait_top_circle=0x7f030012;
        public static final int gc_activity_reset_password=0x7f030013;
        public static final int gc_activity_setting=0x7f030014;
        public static final int gc_activity_update=0x7f030015;
        public static final int gc_activity_welcomeback=0x7f030016;
        public static final int gc_dialog_nomal_layout=0x7f030017;
        public static final int gc_progress_button=0x7f030018;
        public static final int gc_widget_checkbox=0x7f030019;
    }
    public static final class style {
        public static final int YyAppBaseTheme=0x7f070000;
        public static final int YyAppTheme=0x7f070001;
        /**  半透明
         */
        public static final int YyTranslucent=0x7f070002;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleImageView.
           @see #CircleImageView_border_color
           @see #CircleImageView_border_width
         */
        public static final int[] CircleImageView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.obmerex.channel.sdk.R.attr#border_color}
          attribute's value can be found in the {@link #CircleImageView} array.
        */
        public static final int CircleImageView_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.obmerex.channel.sdk.R.attr#border_width}
          attribute's value can be found in the {@link #CircleImageView} array.
        */
        public static final int CircleImageView_border_width = 0;
    };
}
