/*
 * Builds one row of a payment choice list: a text view with compound drawables and a divider line,
 * plus a pay type and a checked flag. The right drawable of the text view doubles as the check
 * mark, so setCheck swaps it between the selected and normal images. Both drawable ids are kept so
 * that setting one side can re-apply the other without losing it.
 */
package com.obmerex.channel.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.ui.PayCenterActivity;

public class GCCheckBox extends LinearLayout {
    private TextView textView;
    private View line;
    /**
     * Resource ids last applied to each side; Android treats id 0 as no drawable.
     */
    private int leftDrawable;
    private int rightDrawable;
    private PayCenterActivity.USERPAY_TYPE type;
    private boolean isChecked = false;

    public GCCheckBox(Context context) {
        super(context);
        init(context);
    }

    public GCCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GCCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this view as root attaches the layout to it, so the returned view is this
        // row and the lookups search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.gc_widget_checkbox, this);
        textView = (TextView) view.findViewById(R.id.gc_tv_paytype);
        line = view.findViewById(R.id.gc_line);
    }

    public void setLeftDrawable(int drawable) {
        leftDrawable = drawable;
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, rightDrawable, 0);
    }

    public void setRightDrawable(int drawable) {
        rightDrawable = drawable;
        textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, drawable, 0);
    }

    public void setLeftRightDrawable(int leftDrawable, int rightDrawable) {
        this.leftDrawable = leftDrawable;
        this.rightDrawable = rightDrawable;
        textView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, 0, rightDrawable, 0);
    }

    /**
     * Expects one of the View visibility constants: VISIBLE, INVISIBLE or GONE.
     */
    public void setLineVisiblity(int visibility) {
        line.setVisibility(visibility);
    }

    public void setType(PayCenterActivity.USERPAY_TYPE type) {
        this.type = type;
    }

    public PayCenterActivity.USERPAY_TYPE getType() {
        return this.type;
    }

    public void setCheck(boolean isCheck) {
        isChecked = isCheck;
        // Replaces any right drawable set earlier, such as the one given to setLeftRightDrawable,
        // while keeping the left icon.
        setRightDrawable(isCheck ? R.drawable.gc_check_selected : R.drawable.gc_check_normal);
    }

    public boolean isCheck() {
        return isChecked;
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
