/*
 * Stand-in for the Android system around the SDK (Robolectric is the device): it runs the screens
 * the SDK starts in the plug-in proxy activity, hands activity results back as the system would,
 * destroys finished screens, and lets the main looper and OkHttp's workers run. It also starts
 * the portal stand-in and routes the SDK's shared client to it.
 */
package com.obmerex.channel.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.ui.view.ProgressButton;
import com.obmerex.channel.sdk.util.HttpHelper;
import com.ryg.dynamicload.DLBasePluginActivity;
import com.ryg.dynamicload.DLProxyActivity;
import com.squareup.okhttp.OkHttpClient;
import com.unionpay.uppay.PayActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class HostSystem {
	public final Application app = RuntimeEnvironment.getApplication();
	public final PortalServer portal;
	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

	public HostSystem() throws Exception {
		// A new device: the SDK's process-wide state starts empty.
		clearStatic(HttpHelper.class, "instance");
		clearStatic(Http.class, "mOkHttpClient");
		Http.gameId = Http.appId = Http.channelId = null;
		clearStatic(com.bumptech.glide.Glide.class, "glide");
		java.util.logging.Logger.getLogger(com.squareup.okhttp.mockwebserver.MockWebServer.class.getName())
				.setLevel(java.util.logging.Level.WARNING);
		portal = new PortalServer();
		portal.route(Http.getOkHttpClient(app));
	}

	private static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	public Activity hostActivity() {
		return start(Robolectric.buildActivity(Activity.class));
	}

	private <T extends Activity> T start(ActivityController<T> controller) {
		running.add(controller);
		return controller.setup().get();
	}

	/** The network as the device has it: none, Wi-Fi or mobile. */
	public void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Lets everything pending run, then opens the next screen that was started (handing pay
	 * screens' results back to the screen that asked), focuses its first focusable view and lets
	 * the calls it makes answer. Null
	 * when none was started.
	 */
	public DLBasePluginActivity open() {
		settle();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName component = next.getComponent();
			if (component != null && component.getClassName().equals(DLProxyActivity.class.getName())) {
				DLProxyActivity proxy = start(Robolectric.buildActivity(DLProxyActivity.class, next));
				// As for an app that targets SDK below 28, the window's first focusable view takes focus.
				View decor = proxy.getWindow().getDecorView();
				decor.requestFocus(View.FOCUS_DOWN);
				shadowOf(proxy).setCurrentFocus(decor.findFocus());
				DLBasePluginActivity screen = proxy.getRemoteActivity();
				settle();
				return screen;
			}
			if (component != null && component.getClassName().equals(PayActivity.class.getName())) {
				payRequests.add(next);
				PayActivity pay = start(Robolectric.buildActivity(PayActivity.class, next));
				Activity requester = lastProxy();
				shadowOf(requester).receiveResult(next, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
				settle();
			} else {
				started.add(next);
			}
		}
		return null;
	}

	/** The pay screens that the pay SDKs started, with what they were handed. */
	public final List<Intent> payRequests = new ArrayList<Intent>();

	/** Intents for other apps (a browser for a link), as they were started. */
	public final List<Intent> started = new ArrayList<Intent>();

	private Activity lastProxy() {
		for (int i = running.size() - 1; i >= 0; i--) {
			Activity activity = running.get(i).get();
			if (activity instanceof DLProxyActivity && !activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	/** Runs the main looper and waits for OkHttp's calls; destroys screens that finished. */
	public void settle() {
		OkHttpClient client = Http.getOkHttpClient(app);
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean destroyed = false;
			for (ActivityController<? extends Activity> controller : running) {
				Activity activity = controller.get();
				if (activity.isFinishing() && !activity.isDestroyed()) {
					controller.pause().stop().destroy();
					destroyed = true;
				}
			}
			if (!destroyed && client.getDispatcher().getRunningCallCount() == 0
					&& client.getDispatcher().getQueuedCallCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the given time pass on the main looper. */
	public void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Lets time pass until the condition holds (work on other threads, such as image loads), 20 s at most. */
	public void until(java.util.function.BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			later(20);
		}
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(DLBasePluginActivity screen, int id) {
		View view = screen.findViewById(id);
		return String.valueOf(view instanceof ProgressButton ? button(view).getText() : ((TextView) view).getText());
	}

	/** Whether the screen's proxy activity has finished. */
	public static boolean closed(DLBasePluginActivity screen) {
		return ((Activity) screen.getWindow().getContext()).isFinishing();
	}

	/** Taps the field and types into it. */
	public static void type(DLBasePluginActivity screen, int id, String text) {
		TextView field = screen.findViewById(id);
		field.requestFocus();
		shadowOf((Activity) screen.getWindow().getContext()).setCurrentFocus(field);
		field.setText(text);
	}

	public void click(DLBasePluginActivity screen, int id) {
		View view = screen.findViewById(id);
		(view instanceof ProgressButton ? button(view) : view).performClick();
		settle();
	}

	private static Button button(View progressButton) {
		return progressButton.findViewById(com.obmerex.channel.sdk.R.id.button);
	}

	public void shutdown() throws Exception {
		portal.shutdown();
	}
}
