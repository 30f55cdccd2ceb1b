/*
 * Shows a titled message dialog in one of three button modes, chosen by which constructor is used:
 * no buttons, one button, or a left and right pair. The constructors only store the texts, the
 * cancelable flag, the listener and a mode number in single. onCreate then inflates the layout,
 * shows the matching button row and wires each button to call its listener, if one was given,
 * before dismissing. The close image button dismisses without calling any listener.
 */
package com.obmerex.channel.sdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.channel.sdk.R;

public class CustomDialog extends AlertDialog {
    private Context context;
    private String btnLeft, btnRight;
    private String title;
    private String message;
    private String btn;
    private boolean cancelable;
    /**
     * Button mode read in onCreate: 0 hides both button rows, 1 shows only the single-button row,
     * and 2 shows only the two-button row.
     */
    private int single;
    private OnCustomDialogListener customDialogListener;
    private OnSingleCustomDialogListener singleCustomDialogListener;

    /**
     * Leaves single at the int default of 0 and title and message null, so onCreate shows no
     * buttons and sets null text on both text views.
     */
    public CustomDialog(Context context) {
        super(context);
        this.context = context;
    }

    public CustomDialog(Context context, String title, String message, boolean cancelable) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
        this.single = 0;
    }

    /**
     * The listener may be null; the button then only dismisses the dialog.
     */
    public CustomDialog(Context context, String title, String message, String btn, boolean cancelable, OnSingleCustomDialogListener onSingleCustomDialogListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.btn = btn;
        this.cancelable = cancelable;
        this.singleCustomDialogListener = onSingleCustomDialogListener;
        this.single = 1;
    }

    /**
     * btnLeft labels the btn_Negative button and btnRight the btn_Positive button; each button
     * reports to the matching method of the listener.
     */
    public CustomDialog(Context context, String title, String message, String btnLeft, String btnRight, boolean cancelable,
                        OnCustomDialogListener onCustomDialogListener) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.btnLeft = btnLeft;
        this.btnRight = btnRight;
        this.cancelable = cancelable;
        this.customDialogListener = onCustomDialogListener;
        this.single = 2;
    }

    private void setWindowSize(double perWidth) {
        WindowManager windowManager = this.getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = (int) (display.getWidth() * perWidth);
        this.getWindow().setAttributes(p);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below exist only after setContentView has inflated the layout, so every
        // findViewById call has to come after it.
        setContentView(R.layout.gc_dialog_nomal_layout);
        LinearLayout ll_btns = (LinearLayout) findViewById(R.id.ll_btns);
        LinearLayout ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        if (single == 1) {
            ll_btns.setVisibility(View.GONE);
            ll_btn.setVisibility(View.VISIBLE);
            Button btn_ok = (Button) findViewById(R.id.btn_ok);
            btn_ok.setText(btn);
            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (singleCustomDialogListener != null) {
                        singleCustomDialogListener.btnClick();
                    }
                    // The dialog dismisses whether or not a listener was supplied, and only after
                    // the listener has returned.
                    CustomDialog.this.dismiss();
                }
            });
        } else if (single == 2) {
            ll_btns.setVisibility(View.VISIBLE);
            ll_btn.setVisibility(View.GONE);
            Button leftBtn = (Button) findViewById(R.id.btn_Negative);
            leftBtn.setText(btnLeft);
            Button rightBtn = (Button) findViewById(R.id.btn_Positive);
            rightBtn.setText(btnRight);

            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (customDialogListener != null) {
                        customDialogListener.leftBtnClick();
                    }
                    CustomDialog.this.dismiss();
                }
            });
            rightBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (customDialogListener != null) {
                        customDialogListener.rightBtnClick();
                    }
                    CustomDialog.this.dismiss();
                }
            });

        } else if (single == 0) {
            ll_btns.setVisibility(View.GONE);
            ll_btn.setVisibility(View.GONE);
        }
        // Applied from the stored flag on creation; when it is false, the back key does not close
        // the dialog.
        setCancelable(this.cancelable);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(this.title);
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        tv_message.setText(message);
        // The close button dismisses in every mode, including mode 0, where it is the only control
        // that closes the dialog.
        ImageButton leftClose = (ImageButton) findViewById(R.id.ib_closed);
        leftClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.this.dismiss();
            }
        });
    }


    /**
     * Used only by the two-button mode; each method runs before the dialog dismisses.
     */
    public interface OnCustomDialogListener {
        void leftBtnClick();

        void rightBtnClick();
    }

    public interface OnSingleCustomDialogListener {
        void btnClick();
    }
}
