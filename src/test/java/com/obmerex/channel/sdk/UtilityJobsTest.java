package com.obmerex.channel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.UIProgressRequestListener;
import com.obmerex.channel.sdk.http.UIProgressResponseListener;
import com.obmerex.channel.sdk.ui.RegPhoneActivity;
import com.obmerex.channel.sdk.ui.view.GCScrollView;
import com.obmerex.channel.sdk.util.SPManager;
import com.obmerex.channel.sdk.util.StatisticalUtil;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J18 usage statistics, J19 HTTP helpers, J20 GCScrollView. */
public class UtilityJobsTest extends HostTest {
	@Test
	public void clickEventsAndDeviceInfoReachTheServer() throws Exception {
		// Settling lets the device-info post made during init reach the portal before it is read
		// back.
		new GameChannelAPI().init(host.app);
		host.settle();
		// The user id is stored before the click, so the event sent on the click can carry
		// "10086".
		SPManager.write(host.app, "yysdk_pref", "userId", "10086");
		// get(0) is the first device report; if none arrived, this throws instead of failing an
		// assertion.
		JsonObject device = host.portal.received("/api/portal/basic/info/userDevice").get(0);
		assertEquals(pref("deviceId"), device.get("deviceId").getAsString());
		// Accepts a value such as "1080x1920": digits, an x, then digits.
		assertTrue(device.get("resolution").getAsString().matches("\\d+x\\d+"));
		assertTrue(device.has("model") && device.has("osVersion") && device.has("network"));

		new GameChannelAPI().login(false, null);
		// open runs the work that login queued and returns the first plug-in screen that was
		// started.
		DLBasePluginActivity screen = host.open();
		assertEquals(RegPhoneActivity.class, screen.getClass());
		// click ends with settle, so the event post is recorded before received reads it.
		host.click(screen, R.id.btn_reg_name);
		JsonObject event = host.portal.received("/api/portal/basic/info/userEvent").get(0);
		assertEquals("USERNAME_REGISTER", event.get("opType").getAsString());
		assertEquals("10086", event.get("userId").getAsString());
		assertEquals(pref("deviceId"), event.get("deviceId").getAsString());

		// The portal is shut down first, so this report cannot connect; the test only needs
		// sending and settling it to throw nothing.
		host.shutdown();
		StatisticalUtil.updateEvent(host.app, StatisticalUtil.USER_DEVICE_BASIC_OPTYPE.SDK_LOGIN);
		host.settle();
	}

	/** Http's own client, pointed at a server of this test's own. */
	private MockWebServer ownServer() throws Exception {
		// Clearing the static client drops the one HostSystem routed to the portal, so these calls
		// reach this test's server instead.
		Field client = Http.class.getDeclaredField("mOkHttpClient");
		client.setAccessible(true);
		client.set(null, null);
		// These three values are the ones assertHeaders expects to see as "7/8/9".
		Http.gameId = "7";
		Http.appId = "8";
		Http.channelId = "9";
		MockWebServer server = new MockWebServer();
		server.start();
		return server;
	}

	/**
	 * Closing the body releases the connection for the next call; failures are ignored.
	 */
	private static final Callback IGNORE = new Callback() {
		@Override
		public void onFailure(Request request, IOException e) {
		}

		@Override
		public void onResponse(Response response) throws IOException {
			response.body().close();
		}
	};

	@Test
	public void requestsCarryTheIdsAndTheirAccept() throws Exception {
		MockWebServer server = ownServer();
		// One queued answer for each of the six calls below; MockWebServer hands them out in
		// order.
		for (int i = 0; i < 6; i++) {
			server.enqueue(new MockResponse().setBody("ok"));
		}
		String url = server.url("/x").toString();
		String text = "text/plain; charset=utf-8", json = "application/json; charset=utf-8";
		// The synchronous overload returns the Response, and closing its body frees the
		// connection.
		Http.post(host.app, url, new FormEncodingBuilder().add("a", "1").build(), "t").body().close();
		assertHeaders(server, text);
		// No settle is needed after an async call, because assertHeaders blocks on takeRequest for
		// up to 5 s.
		Http.post(host.app, url, new FormEncodingBuilder().add("a", "1").build(), "t", IGNORE);
		assertHeaders(server, text);
		Http.postJson(host.app, url, "{}", "t").body().close();
		assertHeaders(server, json);
		Http.postJson(host.app, url, "{}", "t", IGNORE);
		assertHeaders(server, json);
		// Plain get also expects the JSON Accept header, the same as postJson.
		assertEquals("ok", Http.get(host.app, url, "t").body().string());
		assertHeaders(server, json);
		Http.get(host.app, url, "t", IGNORE);
		assertHeaders(server, json);
		server.shutdown();
	}

	private static void assertHeaders(MockWebServer server, String accept) throws InterruptedException {
		// After 5 s with no request this is null, and the next line throws.
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals(accept, request.getHeader("Accept"));
		// Joining the three headers checks them in one assertion; a missing header shows up as
		// "null" in the joined text.
		assertEquals("7/8/9", request.getHeader("gameId") + "/" + request.getHeader("appId") + "/" + request.getHeader("channelId"));
	}

	@Test
	public void cancelByTagStopsAPendingCall() throws Exception {
		MockWebServer server = ownServer();
		// With NO_RESPONSE the server reads the request but never answers, so the call stays
		// pending until it is cancelled.
		server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
		final List<String> outcome = new ArrayList<String>();
		Http.get(host.app, server.url("/slow").toString(), "slow", new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				outcome.add("failed");
			}

			@Override
			public void onResponse(Response response) throws IOException {
				outcome.add(response.body().string());
			}
		});
		// Waiting until the request is recorded makes sure the call is in flight before the
		// cancel.
		server.takeRequest(5, TimeUnit.SECONDS);
		Http.cancel(host.app, "slow");
		host.settle();
		// Only "failed" is expected, so the cancel must arrive through onFailure and never through
		// onResponse.
		assertEquals("[failed]", outcome.toString());
		server.shutdown();
	}

	@Test
	public void downloadWritesOnlyA2xxAnswerAndReportsProgressOnTheMainThread() throws Exception {
		MockWebServer server = ownServer();
		// The first download gets a 500 and the second gets 4096 zero bytes.
		server.enqueue(new MockResponse().setResponseCode(500).setBody("error"));
		server.enqueue(new MockResponse().setBody(new okio.Buffer().write(new byte[4096])));
		File file = new File(host.app.getCacheDir(), "d/new.apk");
		final List<String> progress = new ArrayList<String>();
		UIProgressResponseListener listener = new UIProgressResponseListener() {
			@Override
			public void onUIResponseProgress(long bytesRead, long contentLength, boolean done) {
				assertTrue(Looper.myLooper() == Looper.getMainLooper());
				progress.add(bytesRead + "/" + contentLength + (done ? " done" : ""));
			}
		};
		Http.download(host.app, server.url("/f").toString(), file.getPath(), "d", listener);
		host.settle();
		// The error answer must leave no file behind.
		assertFalse(file.exists());
		Http.download(host.app, server.url("/f").toString(), file.getPath(), "d", listener);
		// until polls for up to 20 s; later(50) then lets the last progress callback, posted to
		// the main looper, run.
		host.until(file::exists);
		host.later(50);
		assertEquals(4096, Files.readAllBytes(file.toPath()).length);
		// The final report must be the full count with done set, and every call has already
		// asserted it ran on the main looper.
		assertEquals("4096/4096 done", progress.get(progress.size() - 1));
		server.shutdown();
	}

	@Test
	public void uploadSendsTheFileAsTwoPartsWithProgress() throws Exception {
		MockWebServer server = ownServer();
		server.enqueue(new MockResponse().setBody("stored"));
		File file = new File(host.app.getCacheDir(), "classes.dex");
		// The file holds 9 bytes, "dex-bytes", which the body check below counts.
		Files.write(file.toPath(), "dex-bytes".getBytes("UTF-8"));
		final List<Boolean> done = new ArrayList<Boolean>();
		Http.upload(host.app, file, server.url("/up").toString(), "up", new UIProgressRequestListener() {
			@Override
			public void onUIRequestProgress(long bytesWritten, long contentLength, boolean finished) {
				done.add(finished);
			}
		});
		String body = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
		assertTrue(body.contains("name=\"photo\"; filename=\"classes.dex\""));
		assertTrue(body.contains("name=\"another\";filename=\"another.dex\""));
		// A split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
		// occurrences: "a dex-bytes b dex-bytes c" gives 3 pieces, which means 2 copies.
		assertEquals(2, body.split("dex-bytes", -1).length - 1);
		// Waits for a progress callback that reports finished.
		host.until(() -> done.contains(true));
		assertTrue(done.contains(true));
		server.shutdown();
	}

	@Test
	public void scrollViewTellsWhetherItCanStillScroll() {
		android.app.Activity activity = host.hostActivity();
		GCScrollView scroll = new GCScrollView(activity);
		View content = new View(activity);
		// Content 50 tall inside a 200-tall view leaves no room to scroll either way.
		content.setMinimumHeight(50);
		scroll.addView(content);
		activity.setContentView(scroll, new LinearLayout.LayoutParams(100, 200));
		host.settle();
		assertFalse(scroll.canScrollVertically(1));
		assertFalse(scroll.canScrollVertically(-1));

		// At 1000 tall the scroll range is 1000 − 200 = 800; later(20) lets the layout pass run.
		content.setMinimumHeight(1000);
		content.requestLayout();
		host.later(20);
		assertTrue(scroll.canScrollVertically(1));
		assertFalse(scroll.canScrollVertically(-1));
		// At 799, one short of the 800 range, the test expects no more room downward but room
		// upward.
		scroll.scrollTo(0, 799);
		assertFalse(scroll.canScrollVertically(1));
		assertTrue(scroll.canScrollVertically(-1));
	}
}
