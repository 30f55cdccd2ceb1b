/*
 * Covers SDK start-up: init reads the channel from an entry name in the game's APK and layout
 * settings from the installed SDK plugin. It saves ids to prefs, posts dayAct and userDevice
 * requests, and asks the portal for updates. Each test builds the APK and plugin as small zip
 * files and points the application's sourceDir at the APK, then calls init and follows the update
 * screen the portal's reply leads to. Game updates end in an ACTION_VIEW of the download link,
 * while SDK updates download into channelsdk2.apk beside channelsdk.apk and kill the process on
 * success.
 */
package com.obmerex.channel.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.obmerex.channel.sdk.ui.LoginActivity;
import com.obmerex.channel.sdk.ui.RegPhoneActivity;
import com.obmerex.channel.sdk.ui.UpdateActivity;
import com.obmerex.channel.sdk.ui.UpdateSDKActivity;
import com.obmerex.channel.portal.HostSystem;
import com.obmerex.channel.sdk.util.HttpHelper;
import com.obmerex.channel.sdk.util.SPManager;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** J1 SDK start, J2 game update prompt, J3 SDK update. */
public class StartTest extends HostTest {
	private final GameChannelAPI api = new GameChannelAPI();

	/**
	 * Writes a zip with one entry; closing the stream in try-with-resources finishes the archive
	 * before the file is read.
	 */
	private static File zip(File file, String entry, String text) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(text.getBytes("UTF-8"));
		}
		return file;
	}

	private File plugins() {
		// The plugin folder that init reads the SDK from and SDK updates write into.
		return new File(HttpHelper.getInstance(host.app).getDiskCacheDir(host.app), "plugins");
	}

	private void channelApk(String channelEntry) throws Exception {
		// Replaces the APK path the SDK reads, so the channel comes from channelEntry's name; the
		// entry itself is empty.
		host.app.getApplicationInfo().sourceDir = zip(File.createTempFile("game", ".apk"), channelEntry, "").getPath();
	}

	@Test
	public void initReadsIdsChannelAndBespokeSettingsThenChecksForUpdates() throws Exception {
		// The entry name yields game version 2.1.0 and channel 77, both checked below.
		channelApk("META-INF/gamechannel-2.1.0-20260801-77");
		// layout1Code and layout2Code become the portrait and landscape bespoke prefs 1 and 2, and
		// version is sent as sdkVersion.
		zip(new File(plugins(), "channelsdk.apk"), "META-INF/version_3",
				"{\"layout1Code\":1,\"layout2Code\":2,\"logoUrl\":\"https://portal.example/files/logo.png\",\"version\":\"3.2.1\"}");
		api.init(host.hostActivity());
		host.settle();

		assertEquals("1001", pref("gameId"));
		assertEquals("2001", pref("appId"));
		assertEquals("77", pref("channelId"));
		assertEquals(1, SPManager.read(host.app, "yysdk_pref", "sdkBespokePortrait", 0));
		assertEquals(2, SPManager.read(host.app, "yysdk_pref", "sdkBespokeLandscape", 0));
		String deviceId = pref("deviceId");
		// dayAct sends the device id saved in prefs.
		assertEquals(deviceId, host.portal.received("/api/portal/user/dayAct").get(0).get("deviceId").getAsString());
		assertEquals(1, host.portal.requests("/api/portal/basic/info/userDevice").size());
		RecordedRequest update = host.portal.requests("/api/portal/game/checkUpdate").get(0);
		assertEquals("{\"version\":\"2.1.0\",\"sdkVersion\":\"3.2.1\",\"deviceType\":\"1\"}", update.getBody().readUtf8());
		assertEquals("1001/2001/77", update.getHeader("gameId") + "/" + update.getHeader("appId") + "/"
				+ update.getHeader("channelId"));

		// the login screens use the bespoke layout (logo on top) and show the SDK version
		api.login(false, null);
		// Bespoke portrait 1 puts the logo's row straight in the content view.
		DLBasePluginActivity phoneLogin = host.open();
		View logo = phoneLogin.findViewById(R.id.iv_logo);
		assertEquals(phoneLogin.findViewById(android.R.id.content), logo.getParent().getParent());
		host.click(phoneLogin, R.id.btn_login);
		// LoginActivity shows the plugin version after an Sv prefix.
		assertTrue(HostSystem.text(host.open(), R.id.tv_version).startsWith("Sv3.2.1"));

		// a second start keeps the device id; a changed channel clears the saved prefs
		SPManager.write(host.app, "yysdk_pref", "userName", "someone");
		api.init(host.app);
		host.settle();
		// The second dayAct reuses the first device id.
		assertEquals(deviceId, host.portal.received("/api/portal/user/dayAct").get(1).get("deviceId").getAsString());
		assertEquals("someone", pref("userName"));
		channelApk("META-INF/gamechannel-2.2.0-20260901-88");
		api.init(host.app);
		assertEquals("88", pref("channelId"));
		// The new channel 88 cleared the userName saved above.
		assertEquals("", pref("userName"));
	}

	@Test
	public void noChannelEntryMeansChannelOne() throws Exception {
		// Without a gamechannel entry the channel is 1, and the bespoke prefs are written as 0,
		// which the -1 default proves.
		channelApk("META-INF/MANIFEST.MF");
		api.init(host.app);
		assertEquals("1", pref("channelId"));
		assertEquals(0, SPManager.read(host.app, "yysdk_pref", "sdkBespokePortrait", -1));
	}

	@Test
	public void forcedGameUpdateOffersOnlyOkWhichSavesTheVersionAndOpensTheLink() throws Exception {
		// Mode 1 is forced: the optional buttons are hidden and back does not close the screen.
		host.portal.setGameUpdate("2.0", "https://portal.example/files/game.apk", 1);
		api.init(host.app);
		DLBasePluginActivity update = host.open();
		assertEquals(UpdateActivity.class, update.getClass());
		assertEquals(View.GONE, update.findViewById(R.id.ll_unforce).getVisibility());
		update.onBackPressed();
		host.click(update, R.id.btn_force_ok);
		// OK saves version 2.0 and opens the link with ACTION_VIEW, leaving the update screen
		// open.
		assertNull(host.open());
		assertEquals("2.0", pref("version"));
		Intent view = host.started.get(0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://portal.example/files/game.apk", view.getDataString());
		assertFalse(HostSystem.closed(update));
	}

	@Test
	public void optionalGameUpdateCancelClosesWithoutSaving() throws Exception {
		// Mode 0: cancel closes the screen, saves no version and posts a CANCEL_RECOMMEND_UPDATE
		// event.
		host.portal.setGameUpdate("2.0", "https://portal.example/files/game.apk", 0);
		api.init(host.app);
		DLBasePluginActivity update = host.open();
		assertEquals(View.GONE, update.findViewById(R.id.ll_force).getVisibility());
		host.click(update, R.id.btn_cancel);
		assertTrue(HostSystem.closed(update));
		assertEquals("", pref("version"));
		assertEquals("CANCEL_RECOMMEND_UPDATE",
				host.portal.received("/api/portal/basic/info/userEvent").get(0).get("opType").getAsString());
	}

	@Test
	public void silentSdkUpdateDownloadsTheNewSdk() throws Exception {
		host.portal.putFile("sdk.apk", new byte[] { 1, 2, 3 });
		// A mode 0 SDK update opens no screen and writes the served bytes to channelsdk2.apk.
		host.portal.setSdkUpdate("4.0", "https://portal.example/files/sdk.apk", 0);
		api.init(host.app);
		host.settle();
		assertNull(host.open());
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(plugins(), "channelsdk2.apk").toPath()));
	}

	@Test
	public void sdkUpdateOnMobileAsksThenDownloadsWithProgress() throws Exception {
		// On mobile data, mode 1 asks first; OK downloads all 2048 bytes, shows 100 %, shows a
		// done toast and kills the process.
		host.network(ConnectivityManager.TYPE_MOBILE);
		host.portal.putFile("sdk.apk", new byte[2048]);
		host.portal.setSdkUpdate("4.0", "https://portal.example/files/sdk.apk", 1);
		api.init(host.app);
		DLBasePluginActivity update = host.open();
		assertEquals(UpdateSDKActivity.class, update.getClass());
		assertEquals("当前网络为2/3/4G，土豪请点确定", HostSystem.text(update, R.id.tv_message));
		host.click(update, R.id.btn_ok);
		assertEquals("加载中100 %,请您耐心等候...", HostSystem.text(update, R.id.tv_message));
		assertEquals("更新完成", host.toast());
		assertEquals(2048, new File(plugins(), "channelsdk2.apk").length());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void forcedSdkUpdateOnWifiStartsAtOnceAndOffersRetryAfterAFailure() throws Exception {
		host.network(ConnectivityManager.TYPE_WIFI);
		// On Wi-Fi, mode 2 downloads without asking; the missing file ends in a retry prompt and
		// no apk.
		host.portal.setSdkUpdate("4.0", "https://portal.example/files/missing.apk", 2);
		api.init(host.app);
		DLBasePluginActivity update = host.open();
		assertEquals("更新异常，请您重试", HostSystem.text(update, R.id.tv_message));
		assertEquals(View.VISIBLE, update.findViewById(R.id.ll_force).getVisibility());
		assertFalse(new File(plugins(), "channelsdk2.apk").exists());

		// the download arrives but cannot be written: retry is offered, not "更新完成" and a restart
		host.portal.putFile("missing.apk", new byte[] { 1, 2, 3 });
		// A directory at the target path makes writing the downloaded bytes fail.
		new File(plugins(), "channelsdk2.apk").mkdirs();
		host.click(update, R.id.btn_force_ok);
		assertEquals("更新异常，请您重试", HostSystem.text(update, R.id.tv_message));
		assertEquals(View.VISIBLE, update.findViewById(R.id.ll_force).getVisibility());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
