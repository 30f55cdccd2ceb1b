package com.obmerex.channel.sdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obmerex.channel.sdk.R;

/**
 * A button that shows the state of the request it starts: disabled with a progress text while it
 * runs, then a success text (still disabled) or, after a failure or reset, enabled again.
 */
public class ProgressButton extends FrameLayout {
	private Button button;

	public ProgressButton(Context context) {
		super(context);
		init(context);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// The text the layout gives (android:text) is the button's first text.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		button.setText(a.getText(0));
		a.recycle();
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.gc_progress_button, this);
		button = (Button) findViewById(R.id.button);
	}

	public void setText(String text) {
		button.setText(text);
	}

	/**
	 * The listener sees this view as the clicked one, so it can tell it by this view's id.
	 */
	public void setOnButtonClickListener(final OnClickListener listener) {
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(ProgressButton.this);
			}
		});
	}

	public void startProgress(String text) {
		button.setText(text);
		button.setEnabled(false);
	}

	public void successProgress(String text) {
		button.setText(text);
		button.setEnabled(false);
	}

	public void failProgress(String text) {
		reset(text);
	}

	public void reset(String text) {
		button.setText(text);
		button.setEnabled(true);
	}
}
