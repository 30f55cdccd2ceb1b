/*
 * Wraps a single shared OkHttpClient for all SDK network calls. initClient lazily creates it, and
 * every public method calls initClient first. Each request is then built through createBuider,
 * which attaches the gameId, appId and channelId headers. It reloads those ids from the
 * "yysdk_pref" preferences whenever they are empty. Each request form comes in an async variant
 * that enqueues with a Callback and a blocking variant that returns the Response. The tag passed
 * in lets cancel stop matching calls.
 */
package com.obmerex.channel.sdk.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.obmerex.channel.sdk.util.FileUtil;
import com.obmerex.channel.sdk.util.L;
import com.obmerex.channel.sdk.util.SPManager;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Http {
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Combined with TIMEUNIT this gives a one-minute connect timeout. Only the connect timeout is
	 * set here; read and write timeouts keep the client's defaults.
	 */
	public static final int TIMEOUT = 1;
	public static final String UserAgent = "";
	/**
	 * These are public and static, so a caller may assign them before the first request.
	 * initHeaderIds only fills the ones still null or empty.
	 */
	public static String gameId;
	public static String appId;
	public static String channelId;
	@SuppressLint("NewApi")
	public static final TimeUnit TIMEUNIT = TimeUnit.MINUTES;

	/**
	 * Created once by initClient and then reused by every request, download and upload.
	 */
	private static OkHttpClient mOkHttpClient;

	public static void initClient(Context context) {
		// Header ids are loaded here only when the client is first built. createBuider reloads
		// them on each request anyway.
		if (mOkHttpClient == null) {
			mOkHttpClient = new OkHttpClient();
			mOkHttpClient.setConnectTimeout(TIMEOUT, TIMEUNIT);
			initHeaderIds(context);
		}
	}

	/**
	 * TextUtils.isEmpty is true for both null and "". An id whose stored value is missing
	 * therefore stays "" and is read from preferences again on every request.
	 */
	private static void initHeaderIds(Context context) {
		if (TextUtils.isEmpty(gameId))
			gameId = SPManager.read(context, "yysdk_pref",
					"gameId", "");
		if (TextUtils.isEmpty(appId))
			appId = SPManager.read(context, "yysdk_pref",
					"appId", "");
		if (TextUtils.isEmpty(channelId))
			channelId = SPManager.read(context, "yysdk_pref",
					"channelId", "");
	}

	/**
	 * Cancels every queued or running call that was built with this tag, including calls made
	 * through the download and upload helpers.
	 */
	public static void cancel(Context context, String tag) {
		initClient(context);
		mOkHttpClient.cancel(tag);
	}

	/**
	 * header() replaces any earlier value with the same name, so these four headers appear once
	 * per request. The Accept header added later by callers is appended.
	 */
	private static Request.Builder  createBuider(Context context) {
		initHeaderIds(context);
		L.i("http","UserAgent:|gameId:"+gameId+"|appId:"+appId+"|channelId:"+channelId);
		return new Request.Builder()
				.header("User-Agent", UserAgent)
				.header("gameId", gameId)
				.header("appId", appId)
				.header("channelId", channelId);
	}

	/**
	 * Asynchronous: the result arrives on the callback from OkHttp's worker thread, not the
	 * Android main thread.
	 */
	public static void post(Context context, String url, RequestBody body,
			String tag, Callback responseCallback) {
		initClient(context);
		Request request = createBuider(context).url(url)
				.addHeader("Accept", "text/plain; charset=utf-8").post(body)
				.tag(tag).build();
		mOkHttpClient.newCall(request).enqueue(responseCallback);
	}

	/**
	 * Blocks the calling thread until the response arrives, so it must not run on the Android main
	 * thread. The caller owns the returned Response and must close its body.
	 */
	public static Response post(Context context, String url, RequestBody body,
			String tag) throws Exception {
		initClient(context);
		Request request = createBuider(context).url(url)
				.addHeader("Accept", "text/plain; charset=utf-8").post(body)
				.tag(tag).build();
		return mOkHttpClient.newCall(request).execute();
	}

	public static void postJson(Context context, String url, String jsonData,
			String tag, Callback responseCallback) {
		initClient(context);
		// The charset in the JSON media type makes the string be sent as UTF-8 bytes.
		RequestBody body = RequestBody.create(JSON, jsonData);
		Request request = createBuider(context).url(url)
				.addHeader("Accept", "application/json; charset=utf-8")
				.post(body).tag(tag).build();
		mOkHttpClient.newCall(request).enqueue(responseCallback);
	}

	public static Response postJson(Context context, String url,
			String jsonData, String tag) throws Exception {
		initClient(context);
		RequestBody body = RequestBody.create(JSON, jsonData);
		Request request = createBuider(context).url(url)
				.addHeader("Accept", "application/json; charset=utf-8")
				.post(body).tag(tag).build();
		return mOkHttpClient.newCall(request).execute();
	}

	/**
	 * Sends the request with GET, because no body or post() is set on the builder.
	 */
	public static void get(Context context, String url, String tag,
			Callback responseCallback) {
		initClient(context);
		Request request = createBuider(context).url(url)
				.addHeader("Accept", "application/json; charset=utf-8")
				.tag(tag).build();
		mOkHttpClient.newCall(request).enqueue(responseCallback);
	}

	public static Response get(Context context, String url, String tag)
			throws Exception {
		initClient(context);
		Request request = createBuider(context).url(url)
				.addHeader("Accept", "application/json; charset=utf-8")
				.tag(tag).build();
		return mOkHttpClient.newCall(request).execute();
	}

	/**
	 * Writes the file only for a 2xx response; another status's body is closed. Failures and other
	 * statuses are logged or dropped without telling the caller. body.bytes() holds the whole
	 * download in memory before writing.
	 */
	public static void download(Context context, String url,final String path,
			String tag,UIProgressResponseListener uiProgressResponseListener) {
		initClient(context);
		Request request = createBuider(context).url(url).tag(tag).build();
		// The call goes through the client returned by ProgressHelper with the progress listener
		// attached, so the listener sees the bytes as they are read.
		ProgressHelper
				.addProgressResponseListener(mOkHttpClient,
						uiProgressResponseListener).newCall(request)
				.enqueue(new Callback() {
					@Override
					public void onFailure(Request request, IOException e) {
						Log.e("TAG", "error ", e);
					}

					@Override
					public void onResponse(Response response) throws IOException {
						if(response.isSuccessful()){
							ResponseBody body = response.body();
							byte[] s = body.bytes();
							L.i("TAG", "更新完成");
							try {
								FileUtil.writeFile(s,path);
							} catch (Exception e) {
								e.printStackTrace();
							}
						
						} else {
							response.body().close();
						}
					}
				});
	}

	/**
	 * Unlike the other download, the caller's Callback receives the raw Response. The caller must
	 * write the file and close the body itself.
	 */
	public static void download(Context context, String url,final String path,
			String tag,UIProgressResponseListener uiProgressResponseListener,Callback callBack) {
		initClient(context);
		Request request = createBuider(context).url(url).tag(tag).build();
		ProgressHelper
				.addProgressResponseListener(mOkHttpClient,
						uiProgressResponseListener).newCall(request)
				.enqueue(callBack);
	}

	/**
	 * Sends the same file twice: once as the "photo" part under its own name with no media type,
	 * and once as a fixed "another.dex" part typed application/octet-stream.
	 */
	public static void upload(Context context,File file, String url,
								String tag,UIProgressRequestListener uiProgressRequestListener) {
		initClient(context);
		RequestBody  requestBody  = new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addFormDataPart("photo", file.getName(),
						RequestBody.create(null, file))
				.addPart(
						Headers.of("Content-Disposition",
								"form-data; name=\"another\";filename=\"another.dex\""),
						RequestBody.create(
								MediaType.parse("application/octet-stream"), file))
				.build();
		Request request = createBuider(context).url(url)
				.post(ProgressHelper
						.addProgressRequestListener(requestBody, uiProgressRequestListener))
				.tag(tag).build();
		// The server's reply body is only logged and a failure is only logged, so the caller is
		// not told of the outcome.
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Log.e("TAG", "error ", e);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				Log.e("TAG", response.body().string());
			}
		});
	}

	/**
	 * Exposes the shared client, creating it if needed. Settings changed on it apply to every
	 * later request.
	 */
	public static OkHttpClient getOkHttpClient(Context context) {
		initClient(context);
		return mOkHttpClient;
	}
}
