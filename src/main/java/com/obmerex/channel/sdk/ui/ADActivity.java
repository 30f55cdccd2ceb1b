/*
 * Shows an ad image in a dialog-styled plugin activity; the launching intent supplies the image
 * URL and the click target as the AD_IMAGE_URL and AD_OPEN_URL extras. Glide loads the image into
 * the ImageView and hides the loading text once the image is ready. Tapping the image records an
 * ad-click event and opens the target with ACTION_VIEW, and the close button finishes the
 * activity. The base class calls oncreate() before it sizes the window, so the fractions set here
 * reach setWindowSize, which is overridden to keep a fixed width-to-height shape.
 */
package com.obmerex.channel.sdk.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obmerex.channel.sdk.R;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.StatisticalUtil;

public class ADActivity extends BaseDialogActivity {
	public static final String AD_IMAGE_URL = "ad_image_url";
	public static final String AD_OPEN_URL = "ad_open_url";
	private View loading_text;
	/**
	 * Cap on the window height as a fraction of screen height, read only by setWindowSize below.
	 */
	private double perHeight = 0.85;// 所占的屏幕高度百分比
	private String tag = "ADActivity";

	@Override
	void oncreate() {
		// Runs before the base class's initWindow, so setWindowSize receives these fractions: 0.85
		// in portrait, 0.75 in landscape.
		setSize(0.85, 0.75);
		setContentView(R.layout.gc_activity_ad);
		initViews();
	}

	private void initViews() {
		loading_text = findViewById(R.id.loading_text);
		ImageView adImage = (ImageView) findViewById(R.id.ad_image);
		String image_url = getIntent().getStringExtra(AD_IMAGE_URL);
		// The image URL extra must be present. Only an all-lowercase or all-uppercase ".gif"
		// suffix takes the GIF path; a URL ending in ".Gif" loads as a static image.
		if (image_url.endsWith(".gif") || image_url.endsWith(".GIF")) {
			Glide.with(that).load(image_url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).listener(new RequestListener<Object, GifDrawable>() {
				@Override
				public boolean onException(Exception e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
					// Returning false leaves failure handling to Glide, and the loading text stays
					// visible.
					return false;
				}

				@Override
				public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					// Returning false after hiding the text lets Glide still put the drawable into
					// adImage.
					loading_text.setVisibility(View.GONE);
					return false;
				}
			}).dontAnimate().into(adImage);

		} else {
			Glide.with(that).load(image_url).diskCacheStrategy(DiskCacheStrategy.RESULT).listener(new RequestListener<Object, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, Object model, Target<GlideDrawable> target, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					loading_text.setVisibility(View.GONE);
					return false;
				}
			}).dontAnimate().into(adImage);
		}
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticalUtil.updateEvent(that, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.SDK_CLICK_AD);
				// The target URL is read from the intent when the tap happens, not when the view
				// is set up.
				Uri uri = Uri.parse(getIntent().getStringExtra(AD_OPEN_URL));
				Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
				that.startActivity(intent1);
			}
		});
		findViewById(R.id.ib_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				that.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		L.i("RegPhoneActivity", "onResume...");
	}

	@Override
	public void onDestroy() {
		Http.cancel(that, tag);
		super.onDestroy();
	}

	@Override
	public void setWindowSize(double perWidth) {
		DisplayMetrics dm = getHostResources().getDisplayMetrics();
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		int width = (int) (dm.widthPixels * perWidth);
		// Height follows from width by a fixed factor, and the factor used below is close to its
		// reciprocal, so both branches keep the same shape. For a 1080x1920 portrait screen at
		// 0.85, width is 918 and height is 658, which is under the 1632 cap, so both are used as
		// they are.
		int needHeight = (int) (width * 0.71746576f);
		int maxHeight = (int) (dm.heightPixels * perHeight);
		if (needHeight <= maxHeight) {
			p.width = width;
			p.height = needHeight;
		} else {
			// When the window would be too tall, height is pinned to the cap and width is derived
			// from it. For a 1920x1080 landscape screen at 0.75, width 1440 gives height 1033,
			// which is over the 918 cap, so the window becomes 1279 by 918.
			int needWidth = (int) (maxHeight * 1.3937948f);
			p.width = needWidth;
			p.height = maxHeight;
		}
		getWindow().setAttributes(p);
		getWindow().setBackgroundDrawableResource(R.color.yy_transparent);
	}
}
