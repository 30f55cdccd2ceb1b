/*
 * Base for the SDK's dialog-styled plugin activities. onCreate gives the proxy activity a dialog
 * theme, loads SDK settings from the "yysdk_pref" preferences, removes the title bar, calls the
 * subclass's oncreate() and then sizes the window for the current orientation. Subclasses choose
 * their width fractions through setSize inside oncreate() and may override setWindowSize. A
 * configuration change reapplies the same width choice.
 */
package com.obmerex.channel.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.SPManager;
import com.ryg.dynamicload.DLBasePluginActivity;

public abstract class BaseDialogActivity extends DLBasePluginActivity {
	public static String IS_FINISH_ONTOUCH_OUTSIDE = "is_finish_ontouch_outside";
	private boolean isFinishOnTouchOutside = false; // 点击空白区域是否退出

	protected double perWidth = 0.85;// 所占的屏幕宽度百分比
	protected double perWidthLand = 0.65;// 横屏时所占的屏幕宽度百分比
	/* SDK配置文件 */
	public String version = "";
	
	public String logo = "";
	public int function = 0;
	public int landscape = 0;
	public int portrait = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set on the proxy before super.onCreate so that it is in place when the
		// window is built.
		mProxyActivity.setTheme(android.R.style.Theme_Dialog);
		super.onCreate(savedInstanceState);
		
		version = SPManager.read(that, "yysdk_pref", "sdkVersion", "");
		logo = SPManager.read(that, "yysdk_pref", "sdkBespokeLogo", "");
		function = SPManager.read(that, "yysdk_pref", "sdkBespokeFunction", 0);
		landscape = SPManager.read(that, "yysdk_pref", "sdkBespokeLandscape", 0);
		portrait = SPManager.read(that, "yysdk_pref", "sdkBespokePortrait", 0);
		
		// A window feature has to be requested before content is set, and subclasses call
		// setContentView inside oncreate(), so this call must come first.
		that.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		oncreate();
		// Runs after oncreate() so that fractions set there through setSize take effect.
		initWindow();
	}

	/**
	 * 创建获得View
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);

	}

	abstract void oncreate();

	// 设置横屏或者竖屏大小比例
	protected void setSize(double perWidth, double perWidthLand) {
		this.perWidth = perWidth;
		this.perWidthLand = perWidthLand;
	}

	@SuppressLint("NewApi")
	private void initWindow() {
		// While the field stays false, a touch outside the dialog does not close it.
		that.setFinishOnTouchOutside(isFinishOnTouchOutside);

		// Orientations other than portrait and landscape leave the window size unchanged.
		if (getHostResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setWindowSize(perWidth);
		} else if (getHostResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setWindowSize(perWidthLand);
		}
	}

	public void setWindowSize(double perWidth) {
		DisplayMetrics dm = getHostResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Only the width is set; the height keeps its current value. A 1080-pixel-wide screen at
		// 0.85 gives a width of 918.
		p.width = (int) (dm.widthPixels * perWidth);
		getWindow().setAttributes(p);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		L.i("BaseDialogActivity", "onConfigurationChanged...");
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setWindowSize(perWidth);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setWindowSize(perWidthLand);
		}
	}
}
