/*
 * Checks the built plugin's resources from two sides. The first test runs aapt over
 * target/resources.ap_ and matches each listed resource id to the same-named int field in the R
 * classes, failing if aapt exits non-zero or if 100 or fewer resources matched. The second opens
 * every SDK screen through the plugin proxy in portrait and landscape with each bespoke layout
 * value from 0 to 2, checking where the logo sits and that check-box labels are dark, then shows a
 * CustomDialog.
 */
package com.obmerex.channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmerex.channel.sdk.ui.*;
import com.obmerex.channel.sdk.ui.view.CustomDialog;
import com.obmerex.channel.sdk.util.SPManager;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourcesTest extends HostTest {
	@Test
	public void aaptGivesEachResourceTheIdOfRJava() throws Exception {
		Process aapt = new ProcessBuilder("aapt", "dump", "resources", "target/resources.ap_").start();
		BufferedReader out = new BufferedReader(new InputStreamReader(aapt.getInputStream(), "UTF-8"));
		Pattern spec = Pattern.compile("spec resource (0x[0-9a-f]+) com\\.obmerex\\.channel\\.sdk:(\\w+)/(\\w+)");
		int checked = 0;
		for (String line; (line = out.readLine()) != null;) {
			Matcher m = spec.matcher(line);
			if (m.find()) {
				// Parsed as a long and then cast, so ids at or above 0x80000000 keep their 32 bits
				// instead of throwing as Integer.parseInt would.
				int id = (int) Long.parseLong(m.group(1).substring(2), 16);
				Field field = null;
				try {
					field = Class.forName("com.obmerex.channel.sdk.R$" + m.group(2)).getField(m.group(3));
				} catch (NoSuchFieldException e) {
					// a resource R.java does not name must not take an id R.java gives another name
					for (Field f : Class.forName("com.obmerex.channel.sdk.R$" + m.group(2)).getFields()) {
						// Non-int fields, such as styleable arrays, are skipped.
						assertTrue(m.group(0), f.getType() != int.class || f.getInt(null) != id);
					}
					continue;
				}
				assertEquals(m.group(0), field.getInt(null), id);
				checked++;
			}
		}
		assertEquals(0, aapt.waitFor());
		// The lower bound keeps the test from passing when the pattern matched nothing.
		assertTrue("resources checked: " + checked, checked > 100);
	}

	private static final Class<?>[] SCREENS = { ADActivity.class, BindPhoneActivity.class,
			ForgetPasswordActivity.class, LoginActivity.class, PayCenterActivity.class, RegPhoneActivity.class,
			RegUsernameActivity.class, ResetPasswordActivity.class, SettingActivity.class, UpdateActivity.class,
			UpdateSDKActivity.class, WelcomeBackActivity.class };

	@Test
	public void everyScreenOpensThroughTheProxyInEachLayout() {
		for (String orientation : new String[] { "port", "land" }) {
			RuntimeEnvironment.setQualifiers(orientation);
			for (int bespoke = 0; bespoke <= 2; bespoke++) {
				SPManager.write(host.app, "yysdk_pref", "sdkBespokePortrait", bespoke);
				SPManager.write(host.app, "yysdk_pref", "sdkBespokeLandscape", bespoke);
				for (Class<?> screenClass : SCREENS) {
					DLIntent intent = new DLIntent("com.obmerex.channel.sdk", screenClass);
					if (screenClass == ADActivity.class) {
						// ADActivity is given an image URL to open with.
						intent.putExtra(ADActivity.AD_IMAGE_URL, "https://portal.example/files/ad.png");
					}
					DLPluginManager.getInstance(host.app).startPluginActivity(host.app, intent);
					DLBasePluginActivity screen = host.open();
					assertEquals(screenClass, screen.getClass());
					View logo = screen.findViewById(R.id.iv_logo);
					if (logo != null && bespoke > 0) {
						// portrait: logo on top; landscape 1: logo left, 2: logo right
						int index = orientation.equals("land") && bespoke == 2 ? 1 : 0;
						assertEquals(index, ((ViewGroup) logo.getParent()).indexOfChild(logo));
						// With a bespoke layout the logo's row sits directly in the content view.
						assertEquals(screen.findViewById(android.R.id.content), logo.getParent().getParent());
					}
					// check-box labels are drawn dark on the white dialog
					for (int box : new int[] { R.id.cb_not_warn, R.id.cb_password_visibility, R.id.cb_new_password_visibility }) {
						TextView label = screen.findViewById(box);
						// A luminance below 0.5 means a dark colour; a screen without a given box
						// skips it.
						assertTrue(label == null || Color.luminance(label.getCurrentTextColor()) < 0.5f);
					}
					screen.finish();
					host.settle();
				}
			}
		}
		Context context = host.hostActivity();
		new CustomDialog(context, "标题", "内容", "左", "右", true, null).show();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Positive));
	}
}
