/*
 * Exercises the signed-in account screens against the PortalServer of the host inherited from
 * HostTest: welcome back, settings, password change, phone binding and the ad. Before each test,
 * signedIn initialises the SDK, registers player10 on the portal and saves that account in
 * yysdk_pref, so screens find a logged-in user without a login step. Screens are started directly
 * from DLIntent extras through open. The host is then stepped with click, later and until, while
 * assertions read toasts, screen text, saved preferences and what the portal recorded.
 */
package com.obmerex.channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

import com.obmerex.channel.portal.HostSystem;
import com.obmerex.channel.portal.PortalServer;
import com.obmerex.channel.sdk.ui.ADActivity;
import com.obmerex.channel.sdk.ui.BindPhoneActivity;
import com.obmerex.channel.sdk.ui.ForgetPasswordActivity;
import com.obmerex.channel.sdk.ui.LoginActivity;
import com.obmerex.channel.sdk.ui.ResetPasswordActivity;
import com.obmerex.channel.sdk.ui.SettingActivity;
import com.obmerex.channel.sdk.ui.WelcomeBackActivity;
import com.obmerex.channel.sdk.util.SPManager;
import com.obmerex.channel.sdk.util.StringUtil;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** J10 welcome back, J11 settings, J12 change password, J13 bind phone, J14 ad popup. */
public class AccountTest extends HostTest {
	private final GameChannelAPI api = new GameChannelAPI();
	/**
	 * The portal's record of player10; tests read its password and phone to see what the server
	 * stored.
	 */
	private PortalServer.User user;

	@Before
	public void signedIn() {
		api.init(host.app);
		host.settle();
		// The portal gets the plain password, while the saved preference below holds its MD5.
		user = host.portal.addUser("player10", "secret10", null);
		SPManager.write(host.app, "yysdk_pref", "userId", user.userId);
		SPManager.write(host.app, "yysdk_pref", "userName", "player10");
		SPManager.write(host.app, "yysdk_pref", "userNickName", "小明");
		// Saved as MD5, the same form that the password-change test later compares with both the
		// preference and the portal.
		SPManager.write(host.app, "yysdk_pref", "password", StringUtil.getMD5("secret10"));
	}

	/**
	 * Extras come as alternating key and value pairs. Each value's type picks the putExtra
	 * overload, and anything that is not a Boolean or an Integer is cast to String, so an odd
	 * count or another value type throws.
	 */
	private DLBasePluginActivity open(Class<?> screen, Object... extras) {
		DLIntent intent = new DLIntent("com.obmerex.channel.sdk", screen);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Boolean) {
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			} else if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		// Starts the screen through the plugin manager, then returns whatever the host opens next.
		DLPluginManager.getInstance(host.app).startPluginActivity(host.app, intent);
		return host.open();
	}

	/**
	 * A blank 40 by 30 RGB image encoded by ImageIO in the given format, served as the ad file's
	 * bytes.
	 */
	private static byte[] image(String format) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	@Test
	public void autoLoginShowsLoadingThenNicknameThenBindPromptThenAd() {
		// With an ad set on the portal, the ad screen comes last, after the bind prompt is closed.
		host.portal.setAd("https://portal.example/files/ad.png", "https://game.example/event");
		api.login(true, null);
		DLBasePluginActivity welcome = host.open();
		assertEquals(WelcomeBackActivity.class, welcome.getClass());
		assertEquals("小明", HostSystem.text(welcome, R.id.tv_username));
		AnimationDrawable loading = (AnimationDrawable) welcome.findViewById(R.id.tv_welcome_loading_image).getBackground();
		// The nickname is already shown while the loading animation is stopped and hidden.
		assertFalse(loading.isRunning());
		assertEquals(View.GONE, welcome.findViewById(R.id.tv_welcome_loading_image).getVisibility());
		// After the 3000 wait the welcome screen moves on; the bind prompt comes before the ad.
		host.later(3000);
		DLBasePluginActivity bind = host.open();
		assertEquals(BindPhoneActivity.class, bind.getClass());
		host.click(bind, R.id.ib_close);
		DLBasePluginActivity ad = host.open();
		assertEquals(ADActivity.class, ad.getClass());
		assertEquals("https://portal.example/files/ad.png", ad.getIntent().getStringExtra(ADActivity.AD_IMAGE_URL));
	}

	@Test
	public void autoLoginRefusedReturnsToAccountLoginAndNetworkFailureSaysBusy() throws Exception {
		// Changing the saved hash makes the portal refuse the auto login, which shows the portal's
		// message and falls back to the account login screen.
		SPManager.write(host.app, "yysdk_pref", "password", StringUtil.getMD5("changed"));
		api.login(true, null);
		assertEquals(WelcomeBackActivity.class, host.open().getClass());
		assertEquals("用户名或密码错误", host.toast());
		assertEquals(LoginActivity.class, host.open().getClass());

		// answerNext replaces the portal's next reply on that path. A nonzero code with a message
		// shows that message as the toast and returns to the account login.
		host.portal.answerNext("/api/portal/user/userLogin", "{\"result\":{\"code\":8,\"msg\":\"请重新登录\"}}");
		api.login(true, null);
		host.open();
		assertEquals("请重新登录", host.toast());
		assertEquals(LoginActivity.class, host.open().getClass());

		// An empty object carries no result. The welcome screen then closes with the busy toast,
		// and no other screen opens.
		host.portal.answerNext("/api/portal/user/userLogin", "{}");
		api.login(true, null);
		assertTrue(HostSystem.closed(host.open()));
		assertEquals("当前网络繁忙", host.toast());
		assertNull(host.open());

		// After shutdown the portal cannot be reached, and the real network failure ends the same
		// way as the empty reply.
		host.shutdown();
		api.login(true, null);
		DLBasePluginActivity welcome = host.open();
		assertTrue(HostSystem.closed(welcome));
		assertEquals("当前网络繁忙", host.toast());
		assertNull(host.open());
	}

	@Test
	public void welcomeBackSettingsAndSwitchAccount() {
		// The bind flag given to the welcome screen is passed on to settings, and opening settings
		// closes the welcome screen.
		DLBasePluginActivity welcome = open(WelcomeBackActivity.class, "is_need_bind_phone", true);
		host.click(welcome, R.id.iv_setting);
		DLBasePluginActivity setting = host.open();
		assertEquals(SettingActivity.class, setting.getClass());
		assertTrue(setting.getIntent().getBooleanExtra("is_need_bind_phone", false));
		assertTrue(HostSystem.closed(welcome));
		// Opened again without extras to check the switch-account link.
		welcome = open(WelcomeBackActivity.class);
		host.click(welcome, R.id.tv_switch_account);
		assertEquals(LoginActivity.class, host.open().getClass());
	}

	@Test
	public void settingsChoosePasswordScreenAndBindPhoneByAccountState() {
		// Three states choose the password screen: bind flag set, IS_FORGET_PASSWORD set to 1, or
		// neither. Only the last goes to the forget-password screen, and it does so with
		// IS_LOGIN_CALL false.
		DLBasePluginActivity setting = open(SettingActivity.class, "is_need_bind_phone", true);
		host.click(setting, R.id.tv_reset_password);
		assertEquals(ResetPasswordActivity.class, host.open().getClass());
		setting = open(SettingActivity.class, "IS_FORGET_PASSWORD", 1);
		host.click(setting, R.id.tv_reset_password);
		assertEquals(ResetPasswordActivity.class, host.open().getClass());
		setting = open(SettingActivity.class);
		host.click(setting, R.id.tv_reset_password);
		DLBasePluginActivity forget = host.open();
		assertEquals(ForgetPasswordActivity.class, forget.getClass());
		assertFalse(forget.getIntent().getBooleanExtra(ForgetPasswordActivity.IS_LOGIN_CALL, true));

		setting = open(SettingActivity.class, "is_need_bind_phone", true);
		host.click(setting, R.id.tv_bind_phone);
		DLBasePluginActivity bind = host.open();
		assertEquals(BindPhoneActivity.class, bind.getClass());
		// Reached from settings, the bind screen hides its don't-remind box.
		assertEquals(View.GONE, bind.findViewById(R.id.cb_not_warn).getVisibility());
		setting = open(SettingActivity.class);
		// Without the bind flag, the bind entry is drawn in 0xff888888 grey and has no click
		// listener, so it does nothing when tapped.
		assertEquals(0xff888888, ((TextView) setting.findViewById(R.id.tv_bind_phone)).getCurrentTextColor());
		assertFalse(setting.findViewById(R.id.tv_bind_phone).hasOnClickListeners());
	}

	@Test
	public void changePasswordRulesOldPasswordCheckAndBindPromptAfter() {
		DLBasePluginActivity reset = open(ResetPasswordActivity.class, "is_need_bind_phone", true);
		// Each case lists the old password, the new password and the expected toast. The first
		// case has an old password that is too short, the second a new one that is too short, and
		// the third a wrong old password that only the portal can reject.
		String[][] cases = { { "abc", "newpass10", "原密码长度为6到12位字母或数字" }, { "secret10", "new", "新密码长度为6到12位字母或数字" },
				{ "wrong10", "newpass10", "原密码错误" } };
		for (String[] c : cases) {
			HostSystem.type(reset, R.id.et_password, c[0]);
			HostSystem.type(reset, R.id.et_new_password, c[1]);
			host.click(reset, R.id.btn_reset);
			assertEquals(c[2], host.toast());
		}
		// Only the old password is retyped, because the new-password field still holds newpass10
		// from the last case.
		HostSystem.type(reset, R.id.et_password, "secret10");
		host.click(reset, R.id.btn_reset);
		// Success shows on the button text, and both the saved preference and the portal then hold
		// the new MD5.
		assertEquals("修改成功", HostSystem.text(reset, R.id.btn_reset));
		assertEquals(StringUtil.getMD5("newpass10"), pref("password"));
		assertEquals(StringUtil.getMD5("newpass10"), user.password);
		// After 600 the screen closes, and since the bind flag was set, the bind prompt follows.
		host.later(600);
		assertTrue(HostSystem.closed(reset));
		assertEquals(BindPhoneActivity.class, host.open().getClass());
	}

	@Test
	public void bindPhoneBindsTheSavedUserThenTheAdFollows() {
		// The ad extras are passed along so that an ad screen can follow a successful bind.
		DLBasePluginActivity bind = open(BindPhoneActivity.class, ADActivity.AD_IMAGE_URL, "https://portal.example/files/a.png",
				ADActivity.AD_OPEN_URL, "https://game.example");
		HostSystem.type(bind, R.id.et_phone, "13900000010");
		// Submitting with a phone but no code is refused with a toast.
		host.click(bind, R.id.btn_bind);
		assertEquals("请填写验证码", host.toast());
		host.click(bind, R.id.btn_send_verify);
		HostSystem.type(bind, R.id.et_code, host.portal.lastCode("13900000010"));
		// One empty reply makes the first submit fail with the busy toast and puts the button back
		// to its submit text. The second submit then gets the portal's real answer.
		host.portal.answerNext("/api/portal/user/bindPhone", "{}");
		host.click(bind, R.id.btn_bind);
		assertEquals("当前网络繁忙", host.toast());
		assertEquals("提交", HostSystem.text(bind, R.id.btn_bind));
		host.click(bind, R.id.btn_bind);
		// The phone is bound to the saved user, player10, on the portal.
		assertEquals("13900000010", user.phone);
		host.later(600);
		assertTrue(HostSystem.closed(bind));
		assertEquals(ADActivity.class, host.open().getClass());
	}

	@Test
	public void dontRemindStopsTheBindPrompt() {
		DLBasePluginActivity bind = open(BindPhoneActivity.class);
		// Ticking the box saves notBindPhone at once, before the screen closes.
		host.click(bind, R.id.cb_not_warn);
		assertTrue(SPManager.read(host.app, "yysdk_pref", "notBindPhone", false));
		host.click(bind, R.id.ib_close);
		DLBasePluginActivity welcome = open(WelcomeBackActivity.class, "is_need_bind_phone", true);
		// With notBindPhone saved, the welcome screen closes after its wait and no bind prompt
		// opens, even though the flag asks for one.
		host.later(3000);
		assertTrue(HostSystem.closed(welcome));
		assertNull(host.open());
	}

	@Test
	public void adLoadsGifAndStillImagesAndOpensTheLink() throws Exception {
		// Both an animated and a still format are served, so the ad screen is checked loading each
		// kind.
		host.portal.putFile("ad.gif", image("gif"));
		host.portal.putFile("ad.png", image("png"));
		for (String name : new String[] { "ad.gif", "ad.png" }) {
			DLBasePluginActivity ad = open(ADActivity.class, ADActivity.AD_IMAGE_URL, "https://portal.example/files/" + name,
					ADActivity.AD_OPEN_URL, "https://game.example/event");
			// until steps the host until loading ends. The assert after it names the file if
			// loading never finished.
			host.until(() -> ad.findViewById(R.id.loading_text).getVisibility() == View.GONE);
			assertEquals(name, View.GONE, ad.findViewById(R.id.loading_text).getVisibility());
			host.click(ad, R.id.ad_image);
			// The link opens outside the SDK. No plugin screen opens; instead an ACTION_VIEW
			// intent is recorded in host.started.
			assertNull(host.open());
			Intent link = host.started.remove(0);
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals("https://game.example/event", link.getDataString());
			host.click(ad, R.id.ib_close);
			assertTrue(HostSystem.closed(ad));
		}
		// The loop clicked the ad once per image, and the second event the portal recorded must be
		// one of those clicks.
		assertEquals("SDK_CLICK_AD", host.portal.received("/api/portal/basic/info/userEvent").get(1).get("opType").getAsString());
	}
}
