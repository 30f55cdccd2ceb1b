/*
 * Drives payment from api.pay through PayCenterActivity to each payment SDK and back to the game's
 * PayCallBack, whose calls are kept in results as success or as code and message. Amounts go in as
 * cent strings and coin balances in hundredths, so 600 shows as ￥ 6.00 and 500 coins as 5. Before
 * each test a portal user is created and its id saved in prefs, and pay sends that id with the
 * order. After each test the SDK result codes the tests change are set back, because they are
 * static and would carry into the next test. The last test covers CustomDialog through
 * api.alertDialog and its own constructors.
 */
package com.obmerex.channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.obmerex.channel.portal.HostSystem;
import com.obmerex.channel.portal.PortalServer;
import com.obmerex.channel.sdk.ui.PayCenterActivity;
import com.obmerex.channel.sdk.ui.view.CustomDialog;
import com.obmerex.channel.sdk.ui.view.GCCheckBox;
import com.obmerex.channel.sdk.util.SPManager;
import com.pribetra.plugin.api.PribetraPlugin;
import com.ralleren.myinterface.PayCallBack;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J15 pay, J16 pay center, J17 alert dialog. */
public class PayTest extends HostTest {
	private final GameChannelAPI api = new GameChannelAPI();
	private final List<String> results = new ArrayList<String>();
	/**
	 * The signed-in portal account; tests read its coin balance after paying.
	 */
	private PortalServer.User user;

	private final PayCallBack game = new PayCallBack() {
		@Override
		public void onSuccess() {
			results.add("success");
		}

		@Override
		public void onFail(int code, String msg) {
			results.add(code + " " + msg);
		}
	};

	@Before
	public void signedIn() {
		api.init(host.app);
		host.settle();
		user = host.portal.addUser("payer01", "secret", "13700000001");
		SPManager.write(host.app, "yysdk_pref", "userId", user.userId);
	}

	@After
	public void unpaidAgain() {
		PayTask.setResultStatus("4000");
		IpaynowPlugin.setRespCode("02");
		UPPayAssistEx.setPayResult("cancel");
		PribetraPlugin.setRespCode("-1");
	}

	private DLBasePluginActivity pay(String amount) {
		// Every call uses the same order fields, including ext-7, which the order create request
		// must carry.
		api.pay(amount, "game", "G-7", "role-7", "hero", "p1", "gems", "60 gems", "ext-7", game);
		return host.open();
	}

	private static int visibility(DLBasePluginActivity screen, int id) {
		return screen.findViewById(id).getVisibility();
	}

	/**
	 * Rows of the pay-type group are GCCheckBox views in the order the portal lists the types.
	 */
	private static GCCheckBox row(DLBasePluginActivity screen, int index) {
		return (GCCheckBox) ((ViewGroup) screen.findViewById(R.id.pay_check_group)).getChildAt(index);
	}

	/**
	 * Extras of the latest payment SDK launch, where each SDK's order data is checked.
	 */
	private Bundle sdkInput() {
		return host.payRequests.get(host.payRequests.size() - 1).getBundleExtra(PayActivity.EXTRA_ANSWER);
	}

	@Test
	public void payCreatesTheOrderAndOpensThePayCenter() {
		host.portal.setPayTypes("alipay", "nowwechat", "ylzf");
		DLBasePluginActivity center = pay("600");
		assertEquals(PayCenterActivity.class, center.getClass());
		JsonObject order = host.portal.received("/api/portal/order/create").get(0);
		assertEquals(user.userId, order.get("userId").getAsString());
		assertEquals("600", order.get("amount").getAsString());
		assertEquals("ext-7", order.get("ext").getAsString());
		// 600 cents show as ￥ 6.00; with no coins set the coin row is hidden, and each of the
		// three pay types gets a row.
		assertEquals("￥ 6.00", HostSystem.text(center, R.id.tv_recharge_num));
		assertEquals(View.GONE, visibility(center, R.id.rl_ptb));
		assertEquals(3, ((ViewGroup) center.findViewById(R.id.pay_check_group)).getChildCount());
	}

	@Test
	public void payOfflineOrRefusedFails() {
		// Amount 0 fails order creation; offline, no screen opens; both reach the game as code 2
		// with their own message.
		pay("0");
		assertEquals("创建订单失败", host.toast());
		host.network(null);
		assertNull(pay("600"));
		assertEquals("请检查网络", host.toast());
		assertEquals("[2 创建订单失败, 2 当前暂无网络]", results.toString());
	}

	@Test
	public void coinsCoverPartOfTheAmount() {
		// 500 coins cover ￥ 5.00 of ￥ 12.34, leaving ￥ 7.34, so a pay type is still needed.
		host.portal.setCoins("payer01", 500);
		DLBasePluginActivity center = pay("1234");
		assertEquals("￥ 12.34", HostSystem.text(center, R.id.tv_recharge_num));
		assertEquals("共5个，可使用5个抵￥ 5.00", HostSystem.text(center, R.id.tv_coin_text));
		assertEquals("- ￥ 5.00", HostSystem.text(center, R.id.tv_coin));
		assertEquals("￥ 7.34", HostSystem.text(center, R.id.tv_pay_num));
		assertEquals(View.VISIBLE, visibility(center, R.id.rl_pay_type));
	}

	@Test
	public void coinsCoveringAllPayByCoins() {
		// 1050 coins (10.5) exceed ￥ 6.00: only 6.00 is deducted, nothing is owed and the pay-type
		// list is hidden.
		host.portal.setCoins("payer01", 1050);
		DLBasePluginActivity center = pay("600");
		assertEquals("共10.5个，可使用10.5个抵￥ 10.50", HostSystem.text(center, R.id.tv_coin_text));
		assertEquals("- ￥ 6.00", HostSystem.text(center, R.id.tv_coin));
		assertEquals("￥ 0.00", HostSystem.text(center, R.id.tv_pay_num));
		assertEquals(View.GONE, visibility(center, R.id.rl_pay_type));
		host.click(center, R.id.btn_pay);
		assertEquals("支付成功", HostSystem.text(center, R.id.tv_message));
		// Paying spends 600 of the 1050 coins, leaving 450.
		assertEquals(450, user.coins);
		host.click(center, R.id.btn_result);
		host.later(10);
		assertEquals("[success]", results.toString());
		// A payment made only with coins sends no cancel report to the portal.
		assertTrue(host.portal.requests("/api/portal/order/cannel").isEmpty());
	}

	@Test
	public void coinsSpentMeanwhileFailTheCoinPayment() {
		host.portal.setCoins("payer01", 600);
		DLBasePluginActivity center = pay("600");
		// The balance drops to 100 after the center showed 600, so the coin payment fails and
		// offers a retry; closing then reports 平台币不足 to the game.
		host.portal.setCoins("payer01", 100);
		host.click(center, R.id.btn_pay);
		assertEquals("支付失败", HostSystem.text(center, R.id.tv_message));
		assertEquals("重新支付", HostSystem.text(center, R.id.btn_result));
		host.click(center, R.id.btn_closed);
		assertEquals("[2 平台币不足]", results.toString());
	}

	@Test
	public void payTypeListChecksOneAtATime() {
		host.portal.setPayTypes("heealipay", "nowwechat", "nowylzf");
		DLBasePluginActivity center = pay("600");
		assertTrue(row(center, 0).isCheck());
		// Tapping row 2 unchecks row 0, so one row is checked at a time; the divider shows under
		// the first row but not the last.
		row(center, 2).performClick();
		assertFalse(row(center, 0).isCheck());
		assertTrue(row(center, 2).isCheck());
		assertEquals(View.VISIBLE, row(center, 0).findViewById(R.id.gc_line).getVisibility());
		assertEquals(View.GONE, row(center, 2).findViewById(R.id.gc_line).getVisibility());
	}

	@Test
	public void owedMoneyWithNoPayTypeAsksForOne() {
		// ptb alone gives no pay-type list, yet 600 is owed with no coins, so pay asks for a type.
		host.portal.setPayTypes("ptb");
		DLBasePluginActivity center = pay("600");
		assertEquals(View.GONE, visibility(center, R.id.rl_pay_type));
		host.click(center, R.id.btn_pay);
		assertEquals("请选择支付方式", host.toast());
	}

	/**
	 * Pays 600 with only the given type listed, takes the SDK screen that opened, and waits until
	 * the center shows its result panel.
	 */
	private DLBasePluginActivity payWith(String type) {
		host.portal.setPayTypes(type);
		DLBasePluginActivity center = pay("600");
		host.click(center, R.id.btn_pay);
		host.open();
		host.until(() -> center.findViewById(R.id.rl_message).getVisibility() == View.VISIBLE);
		return center;
	}

	@Test
	public void alipayPaysWithTheSignedOrderString() {
		DLBasePluginActivity center = payWith("alipay");
		// Alipay's default result counts as unpaid: 支付失败 is shown, and closing reports code 2 未支付.
		assertEquals("支付失败", HostSystem.text(center, R.id.tv_message));
		host.click(center, R.id.btn_closed);
		assertEquals("[2 未支付]", results.toString());

		// With this result status set, the next Alipay payment shows success.
		PayTask.setResultStatus("9000");
		center = payWith("alipay");
		assertEquals("支付成功", HostSystem.text(center, R.id.tv_message));
	}

	@Test
	public void ipaynowCancelIsReportedAndSuccessShown() {
		DLBasePluginActivity center = payWith("nowwechat");
		// The ipaynow data string holds the order number, the 600 cent amount and a 32-character
		// MD5 signature; the cancel report forwards the plugin's response code 02.
		assertTrue(sdkInput().getString("data").matches("mhtOrderNo=O\\d+&mhtOrderAmt=600&mhtSignature=\\w{32}&mhtSignType=MD5"));
		assertEquals("支付失败", HostSystem.text(center, R.id.tv_message));
		assertEquals("02", host.portal.received("/api/portal/order/cannel").get(0).get("code").getAsString());
		IpaynowPlugin.setRespCode("00");
		// With response code 00 set, the nowylzf type shows the plugin's own success text.
		center = payWith("nowylzf");
		assertEquals("交易状态:成功", HostSystem.text(center, R.id.tv_message));
	}

	@Test
	public void unionPayUsesTheServersTransactionNumber() {
		DLBasePluginActivity center = payWith("ylzf");
		// UnionPay gets a tn made of the order number plus eight more characters, and the cancel
		// report carries the SDK's cancel message.
		assertTrue(sdkInput().getString("tn").matches("O\\d+\\w{8}"));
		assertEquals("支付失败", HostSystem.text(center, R.id.tv_message));
		assertEquals("cancel", host.portal.received("/api/portal/order/cannel").get(0).get("msg").getAsString());
		UPPayAssistEx.setPayResult("success");
		center = payWith("ylzf");
		assertEquals("支付成功", HostSystem.text(center, R.id.tv_message));
	}

	@Test
	public void heepayGetsTokenAgentBillAndType() {
		DLBasePluginActivity center = payWith("heewechat");
		// Heepay data is four comma-separated fields: a 32-character token, a fixed number, the
		// order number and a type, 30 for heewechat and 18 for heeylzf.
		assertTrue(sdkInput().getString("data").matches("\\w{32},1664502,O\\d+,30"));
		assertEquals("支付失败", HostSystem.text(center, R.id.tv_message));
		PribetraPlugin.setRespCode("01");
		center = payWith("heeylzf");
		assertTrue(sdkInput().getString("data").endsWith(",18"));
		assertEquals("交易状态:成功", HostSystem.text(center, R.id.tv_message));
		// Tapping the result button after success reports success to the game.
		host.click(center, R.id.btn_result);
		assertEquals("success", results.get(results.size() - 1));
	}

	@Test
	public void leavingAsksFirstAndReportsTheCancel() {
		DLBasePluginActivity center = pay("600");
		// Closing the unpaid center asks first; its Positive button only dismisses the dialog and
		// keeps the center open.
		host.click(center, R.id.btn_closed);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("充值尚未完成,确认放弃充值？", ((android.widget.TextView) dialog.findViewById(R.id.tv_message)).getText());
		dialog.findViewById(R.id.btn_Positive).performClick();
		host.settle();
		assertFalse(HostSystem.closed(center));
		// Back closes the center, reporting code 0 to the game and code 6001 in the cancel
		// request.
		host.click(center, R.id.btn_back);
		assertTrue(HostSystem.closed(center));
		assertEquals("[0 用户中途取消]", results.toString());
		assertEquals("6001", host.portal.received("/api/portal/order/cannel").get(0).get("code").getAsString());
	}

	@Test
	public void alertDialogButtonsAndClose() {
		final List<String> clicks = new ArrayList<String>();
		CustomDialog.OnCustomDialogListener listener = new CustomDialog.OnCustomDialogListener() {
			@Override
			public void leftBtnClick() {
				clicks.add("left");
			}

			@Override
			public void rightBtnClick() {
				clicks.add("right");
			}
		};
		android.app.Activity activity = host.hostActivity();
		// With the last flag false the ll_btn area is hidden, and tapping Negative dismisses the
		// dialog.
		api.alertDialog(activity, "提示", "内容", "取消", "确定", false, listener);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("提示", ((android.widget.TextView) dialog.findViewById(R.id.tv_title)).getText());
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_btn).getVisibility());
		dialog.findViewById(R.id.btn_Negative).performClick();
		assertFalse(dialog.isShowing());
		// Across both dialogs the listener records a single left click.
		api.alertDialog(activity, "提示", "内容", "取消", "确定", true, listener);
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_closed).performClick();
		assertEquals("[left]", clicks.toString());

		// The one-button constructor hides the two-button row and its OK button dismisses the
		// dialog; the no-button constructor with false gives a dialog that can't be cancelled.
		new CustomDialog(activity, "提示", "只有一个按钮", "好的", true, null).show();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_btns).getVisibility());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertFalse(dialog.isShowing());
		new CustomDialog(activity, "提示", "没有按钮", false).show();
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, dialog.findViewById(R.id.ll_btn).getVisibility());
		assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());
	}
}
