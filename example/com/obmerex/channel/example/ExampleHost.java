/*
 * Walks one game session through GameChannelAPI and prints what each step reached rather than
 * asserting it: init, a phone-code login, then a payment. After each SDK call the HostSystem is
 * stepped with settle, open or later, and the outcome is read back from its portal's recorded
 * requests or from the screen it opened. The login callback chains into verifySign on success,
 * while the pay callback only prints how the payment ended.
 */
package com.obmerex.channel.example;

import com.obmerex.channel.portal.HostSystem;
import com.obmerex.channel.sdk.GameChannelAPI;
import com.obmerex.channel.sdk.R;
import com.ralleren.myinterface.LoginCallBack;
import com.ralleren.myinterface.PayCallBack;
import com.ryg.dynamicload.DLBasePluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A short game host: what a game does with the SDK, run on Robolectric against the portal
 * stand-in. Run with: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
	@Test
	public void run() throws Exception {
		HostSystem host = new HostSystem();
		final GameChannelAPI api = new GameChannelAPI();

		api.init(host.hostActivity());
		host.settle();
		// Only the device report is printed as a count of recorded requests; the other two paths
		// print whatever the portal recorded for them.
		System.out.println("init reached the portal: daily activity " + host.portal.received("/api/portal/user/dayAct")
				+ ", device " + host.portal.received("/api/portal/basic/info/userDevice").size()
				+ ", update check " + host.portal.received("/api/portal/game/checkUpdate"));

		api.login(false, new LoginCallBack() {
			@Override
			public void onSuccess(String json) {
				System.out.println("login JSON: " + json);
				// verifySign runs inside onSuccess, so it happens only after a login went through.
				api.verifySign(true);
			}

			@Override
			public void onFail() {
				System.out.println("login closed");
			}
		});
		DLBasePluginActivity screen = host.open();
		System.out.println("login opened " + screen.getClass().getSimpleName());

		String phone = "13800000001";
		HostSystem.type(screen, R.id.et_phone, phone);
		host.click(screen, R.id.btn_send_verify);
		// The code is the one the portal recorded after the send-verify click, so that click must
		// come before this line.
		HostSystem.type(screen, R.id.et_code, host.portal.lastCode(phone));
		host.click(screen, R.id.btn_reg);
		host.later(600);
		// Opened again after the wait to get the screen that replaced the login one.
		screen = host.open();
		System.out.println("after the SMS login: " + screen.getClass().getSimpleName() + " for "
				+ HostSystem.text(screen, R.id.tv_username));
		host.later(3000);

		api.pay("600", "game", "G-1", "role-1", "player", "p60", "60 gems", "gems", "", new PayCallBack() {
			@Override
			public void onSuccess() {
				System.out.println("paid");
			}

			@Override
			public void onFail(int code, String msg) {
				System.out.println("pay ended: " + code + " " + msg);
			}
		});
		screen = host.open();
		System.out.println("pay opened " + screen.getClass().getSimpleName() + " for "
				+ HostSystem.text(screen, R.id.tv_recharge_num));
		host.shutdown();
	}
}
