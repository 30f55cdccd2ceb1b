/*
 * Arranges GCCheckBox rows vertically and makes them behave as a single-choice group keyed by pay
 * type. setList rebuilds the rows from entities, gives each one the shared onClick listener,
 * checks the first row and hides the divider of the last row. A click checks every row whose type
 * equals the clicked row's type and unchecks the others. getType reports the type of the first
 * checked row.
 */
package com.obmerex.channel.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obmerex.channel.sdk.entity.PayCheckEntity;
import com.obmerex.channel.sdk.ui.PayCenterActivity;

import java.util.List;

public class GCCheckGroup extends LinearLayout {
    public GCCheckGroup(Context context) {
        super(context);
        init(context);
    }

    public GCCheckGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GCCheckGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void addCheckBox(GCCheckBox view) {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
    }

    /**
     * Replaces all rows. After this call the first row shows the selected mark, while the other
     * rows keep the entity's right drawable until a click sets them to normal. An empty list
     * leaves no rows and nothing checked.
     */
    public void setList(List<PayCheckEntity> entitys) {
        removeAllViews();
        for (PayCheckEntity entity : entitys) {
            GCCheckBox view = new GCCheckBox(getContext());
            view.setLeftRightDrawable(entity.getLeftDrawable(), entity.getRightDrawable());
            view.setType(entity.getPayType());
            view.setText(entity.getText());
            view.setOnClickListener(onClick);
            addCheckBox(view);
        }
        setFirstCheck();
        setLastLineGone();
    }

    /**
     * Scans the rows top to bottom and returns the type of the first checked one, or null when no
     * row is checked or there are no rows.
     */
    public PayCenterActivity.USERPAY_TYPE getType() {
        for (int i = 0; i < getChildCount(); i++) {
            GCCheckBox checkBox = (GCCheckBox) getChildAt(i);
            if (checkBox.isCheck()) {
                return checkBox.getType();
            }
        }
        return null;

    }

    public OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            PayCenterActivity.USERPAY_TYPE type = ((GCCheckBox) v).getType();
            for (int i = 0; i < getChildCount(); i++) {
                GCCheckBox checkBox = (GCCheckBox) getChildAt(i);
                // Rows that share the clicked row's type all become checked, since the match is by
                // type rather than by view.
                if (type == checkBox.getType()) {
                    checkBox.setCheck(true);
                } else {
                    checkBox.setCheck(false);
                }
            }
        }
    };

    /**
     * Hides the divider under the final row, so the list does not end with a trailing line.
     */
    private void setLastLineGone() {
        if (getChildCount() > 0) {
            GCCheckBox child = (GCCheckBox) getChildAt(getChildCount() - 1);
            child.setLineVisiblity(View.GONE);
        }
    }

    private void setFirstCheck() {
        if (getChildCount() > 0) {
            GCCheckBox child = (GCCheckBox) getChildAt(0);
            child.setCheck(true);
        }
    }
}
