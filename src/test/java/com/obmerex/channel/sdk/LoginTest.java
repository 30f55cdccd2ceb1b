/*
 * Drives the SDK's login screens end to end against the portal held by HostSystem, recording what
 * the game's LoginCallBack receives. Each test starts the SDK in start, then opens a screen either
 * through api.login or by starting a plugin activity directly. It types into fields, taps buttons
 * and asserts the toast, the next screen, the requests the portal got and the saved prefs. Signing
 * in has two steps: a successful login reaches the game's onSuccess, then api.verifySign(true)
 * leads to saved prefs and WelcomeBackActivity, while verifySign(false) sends the player back to
 * account login.
 */
package com.obmerex.channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obmerex.channel.portal.HostSystem;
import com.obmerex.channel.sdk.ui.BindPhoneActivity;
import com.obmerex.channel.sdk.ui.ForgetPasswordActivity;
import com.obmerex.channel.sdk.ui.LoginActivity;
import com.obmerex.channel.sdk.ui.RegPhoneActivity;
import com.obmerex.channel.sdk.ui.RegUsernameActivity;
import com.obmerex.channel.sdk.ui.ResetPasswordActivity;
import com.obmerex.channel.sdk.ui.WelcomeBackActivity;
import com.obmerex.channel.sdk.util.SPManager;
import com.obmerex.channel.sdk.util.StringUtil;
import com.ralleren.myinterface.LoginCallBack;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** J4 login entry, J5 phone login, J6 account login, J7 username registration, J8 forgot password, J9 sign check. */
public class LoginTest extends HostTest {
	private final GameChannelAPI api = new GameChannelAPI();
	/**
	 * Each JSON string the game's onSuccess receives, in order; fails counts onFail calls, such as
	 * the one closing phone login causes.
	 */
	private final List<String> logins = new ArrayList<String>();
	private int fails;

	private final LoginCallBack game = new LoginCallBack() {
		@Override
		public void onSuccess(String json) {
			logins.add(json);
		}

		@Override
		public void onFail() {
			fails++;
		}
	};

	@Before
	public void start() {
		api.init(host.app);
		host.settle();
	}

	/**
	 * Asks the SDK to log in and returns the screen that opened as a result.
	 */
	private DLBasePluginActivity login(boolean isSwitch) {
		api.login(isSwitch, game);
		return host.open();
	}

	/**
	 * Starts a screen straight through the plugin manager, skipping api.login; tests that need the
	 * game callback call api.login first, as accountLoginByPhoneSignsInAndLinksAway does.
	 */
	private DLBasePluginActivity open(Class<?> screen) {
		DLPluginManager.getInstance(host.app).startPluginActivity(host.app, new DLIntent("com.obmerex.channel.sdk", screen));
		return host.open();
	}

	/**
	 * Fills the phone, taps send so the portal issues a code, then types the code the portal last
	 * issued for that number.
	 */
	private void typeCode(DLBasePluginActivity screen, String phone) {
		HostSystem.type(screen, R.id.et_phone, phone);
		host.click(screen, R.id.btn_send_verify);
		HostSystem.type(screen, R.id.et_code, host.portal.lastCode(phone));
	}

	@Test
	public void loginEntryOpensPhoneLoginWelcomeBackOrSaysOffline() {
		// With nothing saved, a switch login goes straight to phone login.
		assertEquals(RegPhoneActivity.class, login(true).getClass());
		host.portal.addUser("player01", "secret1", null);
		SPManager.write(host.app, "yysdk_pref", "userName", "player01");
		SPManager.write(host.app, "yysdk_pref", "password", StringUtil.getMD5("secret1"));
		SPManager.write(host.app, "yysdk_pref", "userNickName", "老玩家");
		// Saved credentials alone don't skip phone login when isSwitch is false.
		assertEquals(RegPhoneActivity.class, login(false).getClass());

		// With credentials saved and isSwitch true, the SDK signs in by itself and greets the
		// player by the stored nickname.
		DLBasePluginActivity welcome = login(true);
		assertEquals(WelcomeBackActivity.class, welcome.getClass());
		assertEquals("老玩家", HostSystem.text(welcome, R.id.tv_username));
		// The automatic sign-in sends the saved MD5 hash, not the plain password, as this exact
		// body.
		assertEquals("{\"userName\":\"player01\",\"password\":\"" + StringUtil.getMD5("secret1") + "\"}",
				host.portal.requests("/api/portal/user/userLogin").get(0).getBody().readUtf8());
		assertEquals(1, logins.size());

		// Offline, login only shows a toast and opens no screen.
		host.network(null);
		api.login(true, game);
		assertEquals("请检查网络", host.toast());
		assertNull(host.open());
	}

	@Test
	public void phoneLoginChecksThePhoneCountsDownAndSignsIn() {
		DLBasePluginActivity screen = login(false);
		// Send is checked before any request: an empty phone, then a 10-digit number, each gets
		// its own toast.
		host.click(screen, R.id.btn_send_verify);
		assertEquals("请填写手机号", host.toast());
		HostSystem.type(screen, R.id.et_phone, "1380000000");
		host.click(screen, R.id.btn_send_verify);
		assertEquals("请填写正确的手机号", host.toast());

		typeCode(screen, "13800000002");
		assertEquals("验证码已发送", host.toast());
		// One second into the countdown the label reads 58 or 59 seconds; both are accepted so the
		// check does not hinge on where the first tick lands.
		host.later(1000);
		assertTrue(HostSystem.text(screen, R.id.btn_send_verify).matches("还剩 5[89] 秒"));

		// Picks a code sure to differ from the one issued: 111111 if the real code is 000000,
		// otherwise 000000.
		HostSystem.type(screen, R.id.et_code, "000000".equals(host.portal.lastCode("13800000002")) ? "111111" : "000000");
		host.click(screen, R.id.btn_reg);
		assertEquals("验证码错误", host.toast());
		// A rejected code puts the button label back so the player can try again.
		assertEquals("进入游戏", HostSystem.text(screen, R.id.btn_reg));

		HostSystem.type(screen, R.id.et_code, host.portal.lastCode("13800000002"));
		host.click(screen, R.id.btn_reg);
		assertEquals(1, logins.size());
		// The game gets the account JSON before the sign check, with the phone number as the user
		// name.
		assertTrue(logins.get(0).contains("\"userName\":\"13800000002\""));
		api.verifySign(true);
		// After verifySign(true) and 600 ms, WelcomeBackActivity opens and the portal's user id
		// and stored password hash are in prefs.
		host.later(600);
		assertEquals(WelcomeBackActivity.class, host.open().getClass());
		assertEquals(host.portal.user("13800000002").userId, pref("userId"));
		assertEquals(host.portal.user("13800000002").password, pref("password"));
		assertEquals(0, fails);
	}

	@Test
	public void unreadableLoginRepliesResetTheButtonAndSayBusy() {
		DLBasePluginActivity screen = login(false);
		typeCode(screen, "13800000008");
		// The login reply here is a non-JSON body.
		host.portal.answerNext("/api/portal/user/login", "<html>");
		host.click(screen, R.id.btn_reg);
		assertEquals("当前网络繁忙", host.toast());
		assertEquals("进入游戏", HostSystem.text(screen, R.id.btn_reg));

		screen = open(LoginActivity.class);
		HostSystem.type(screen, R.id.et_phone, "player08");
		HostSystem.type(screen, R.id.et_password, "secret8");
		// Both a JSON reply with no fields and non-JSON text count as busy, and each restores the
		// button label, so neither reaches the game.
		for (String body : new String[] { "{}", "<html>" }) {
			host.portal.answerNext("/api/portal/user/userLogin", body);
			host.click(screen, R.id.btn_login);
			assertEquals("当前网络繁忙", host.toast());
			assertEquals("登 录", HostSystem.text(screen, R.id.btn_login));
		}
		assertEquals(0, logins.size());
	}

	@Test
	public void phoneLoginLinksAndClose() {
		DLBasePluginActivity screen = login(false);
		// From phone login, the account-login link opens LoginActivity without failing the game;
		// the close button is what calls onFail here.
		host.click(screen, R.id.btn_login);
		assertEquals(LoginActivity.class, host.open().getClass());
		assertEquals(0, fails);
		screen = login(false);
		host.click(screen, R.id.btn_reg_name);
		assertEquals(RegUsernameActivity.class, host.open().getClass());
		screen = login(false);
		host.click(screen, R.id.ib_close);
		assertEquals(1, fails);
	}

	@Test
	public void accountLoginRulesAndWrongPassword() {
		host.portal.addUser("player02", "secret2", "13800000003");
		DLBasePluginActivity screen = open(LoginActivity.class);
		// Each row is account, password and expected toast: abc is under 6 characters, 12345 is 5
		// and the 13-digit password is over 12, secret_ has an underscore, and wrong22 passes
		// every local rule so the portal rejects it.
		String[][] cases = { { "", "secret2", "请填写手机号/用户名" }, { "abc", "secret2", "手机号/用户名请输入6位及以上字母或数字" },
				{ "player02", "", "请填写密码" }, { "player02", "12345", "密码长度为6到12位字母或数字" },
				{ "player02", "1234567890123", "密码长度为6到12位字母或数字" }, { "player02", "secret_", "密码长度为6到12位字母或数字" },
				{ "player02", "wrong22", "用户名或密码错误" } };
		for (String[] c : cases) {
			HostSystem.type(screen, R.id.et_phone, c[0]);
			HostSystem.type(screen, R.id.et_password, c[1]);
			host.click(screen, R.id.btn_login);
			assertEquals(c[2], host.toast());
		}
		assertEquals("登 录", HostSystem.text(screen, R.id.btn_login));
		// Only the last row got past the local checks, so the first userLogin request holds the
		// MD5 of wrong22, not the typed text.
		assertEquals(StringUtil.getMD5("wrong22"),
				host.portal.received("/api/portal/user/userLogin").get(0).get("password").getAsString());
	}

	@Test
	public void formsTappedBeforeTypingShowTheirOwnCheck() {
		Object[][] forms = { { LoginActivity.class, R.id.btn_login, "请填写手机号/用户名" },
				{ RegUsernameActivity.class, R.id.btn_reg, "请填写用户名" },
				{ ForgetPasswordActivity.class, R.id.btn_forget_password, "请填写手机号" },
				{ BindPhoneActivity.class, R.id.btn_bind, "请填写手机号" },
				{ ResetPasswordActivity.class, R.id.btn_reset, "原密码长度为6到12位字母或数字" } };
		for (Object[] form : forms) {
			// Each form is opened fresh and its main button tapped with every field empty; reset
			// password checks the old password first.
			host.click(open((Class<?>) form[0]), (Integer) form[1]);
			assertEquals(form[2], host.toast());
		}
	}

	@Test
	public void accountLoginByPhoneSignsInAndLinksAway() {
		host.portal.addUser("player03", "secret3", "13800000004");
		// api.login runs first so the game callback is set before the account screen opens.
		api.login(false, game);
		host.open();
		DLBasePluginActivity screen = open(LoginActivity.class);
		// A registered phone number works as the account name, and the result names the user
		// player03.
		HostSystem.type(screen, R.id.et_phone, "13800000004");
		HostSystem.type(screen, R.id.et_password, "secret3");
		host.click(screen, R.id.btn_login);
		assertTrue(logins.get(0).contains("player03"));
		// The same screen stays usable after sign-in: its forgot-password and phone-registration
		// links each open their screen.
		host.click(screen, R.id.btn_forget_password);
		assertEquals(ForgetPasswordActivity.class, host.open().getClass());
		host.click(screen, R.id.btn_reg_phone);
		assertEquals(RegPhoneActivity.class, host.open().getClass());
		assertEquals(0, fails);
	}

	@Test
	public void finishBroadcastClosesAccountLoginWithoutFail() {
		api.login(false, game);
		host.open();
		DLBasePluginActivity screen = open(LoginActivity.class);
		// Finishing by broadcast closes the screen but, unlike the close button, reports no
		// failure to the game.
		host.app.sendBroadcast(new Intent(LoginActivity.FINISH_RECEIVED_ACTION));
		host.settle();
		assertTrue(HostSystem.closed(screen));
		assertEquals(0, fails);
	}

	@Test
	public void usernameRegistrationRulesTakenNameAndBindPrompt() {
		host.portal.addUser("taken01", "secret", null);
		DLBasePluginActivity screen = open(RegUsernameActivity.class);
		String[][] cases = { { "", "secret9", "请填写用户名" }, { "short", "secret9", "用户名请输入6位及以上字母或数字" },
				{ "new user", "secret9", "用户名请输入6位及以上字母或数字" }, { "newuser", "", "请填写密码" },
				{ "newuser", "s9", "密码长度为6到12位字母或数字" }, { "taken01", "secret9", "用户名已存在" } };
		for (String[] c : cases) {
			HostSystem.type(screen, R.id.et_username, c[0]);
			HostSystem.type(screen, R.id.et_password, c[1]);
			host.click(screen, R.id.btn_reg);
			assertEquals(c[2], host.toast());
		}
		// with no LoginCallBack the screen goes on as if verified
		HostSystem.type(screen, R.id.et_username, "newuser");
		host.click(screen, R.id.btn_reg);
		host.later(600);
		assertEquals("newuser", pref("userName"));
		assertEquals(StringUtil.getMD5("secret9"), host.portal.user("newuser").password);
		DLBasePluginActivity welcome = host.open();
		assertEquals(WelcomeBackActivity.class, welcome.getClass());
		// The new account has no phone, and 3 s after the welcome screen the bind-phone screen
		// follows.
		host.later(3000);
		assertEquals(BindPhoneActivity.class, host.open().getClass());
	}

	@Test
	public void forgotPasswordSetsANewPasswordClosesLoginAndSignsIn() {
		host.portal.addUser("player04", "oldpass", "13800000005");
		api.login(false, game);
		host.open();
		DLBasePluginActivity login = open(LoginActivity.class);
		host.click(login, R.id.btn_forget_password);
		DLBasePluginActivity screen = host.open();
		HostSystem.type(screen, R.id.et_phone, "13800000005");
		// With a phone but no code, the code check fires before any password check.
		host.click(screen, R.id.btn_forget_password);
		assertEquals("请填写验证码", host.toast());
		typeCode(screen, "13800000005");
		HostSystem.type(screen, R.id.et_password, "newpass1");
		// Submitting sets the new password on the portal and signs in as the account that owns
		// that phone.
		host.click(screen, R.id.btn_forget_password);
		assertEquals(StringUtil.getMD5("newpass1"), host.portal.user("player04").password);
		assertTrue(logins.get(0).contains("player04"));
		api.verifySign(true);
		host.settle();
		// Once the sign check passes, the account login screen it came from is closed.
		assertTrue(HostSystem.closed(login));
		host.later(600);
		assertEquals(WelcomeBackActivity.class, host.open().getClass());
		assertEquals(StringUtil.getMD5("newpass1"), pref("password"));
		assertEquals(0, fails);
	}

	@Test
	public void forgotPasswordFromSettingsDoesNotCallTheGame() {
		host.portal.addUser("player05", "oldpass", "13800000006");
		api.login(false, game);
		host.open();
		DLIntent intent = new DLIntent("com.obmerex.channel.sdk", ForgetPasswordActivity.class);
		// IS_LOGIN_CALL false takes the settings path: the password changes and the user name is
		// saved, but the game gets no login.
		intent.putExtra(ForgetPasswordActivity.IS_LOGIN_CALL, false);
		DLPluginManager.getInstance(host.app).startPluginActivity(host.app, intent);
		DLBasePluginActivity screen = host.open();
		typeCode(screen, "13800000006");
		HostSystem.type(screen, R.id.et_password, "newpass2");
		host.click(screen, R.id.btn_forget_password);
		host.later(600);
		assertEquals(0, logins.size());
		assertEquals("player05", pref("userName"));
	}

	@Test
	public void refusedSignReturnsToAccountLogin() {
		DLBasePluginActivity screen = login(false);
		typeCode(screen, "13800000007");
		host.click(screen, R.id.btn_reg);
		// A refused sign shows a toast, returns to account login and leaves no user id saved.
		api.verifySign(false);
		host.settle();
		assertEquals("验签失败，请您重新登录", host.toast());
		assertEquals(LoginActivity.class, host.open().getClass());
		assertEquals("", pref("userId"));
	}
}
