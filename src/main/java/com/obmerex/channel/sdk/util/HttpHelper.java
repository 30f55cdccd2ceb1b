/*
 * Acts as a process-wide singleton that links a host Android app to a plugin-loaded SDK. It reads
 * game, app and channel ids from manifest meta-data and from the installed APK's own entry names,
 * reads customisation data from a cached plugin APK, and stores all of it in the "yysdk_pref"
 * preferences. Requests go through Http.postJson with OkHttp callbacks. Update results and
 * order-creation failures are posted to a Handler, while a successful order, login and updates
 * open plugin activities through DLPluginManager. checkUpdate sends the "version" and "sdkVersion"
 * keys that getId and getSDKInfo write, so those should run first.
 */
package com.obmerex.channel.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obmerex.channel.sdk.GameChannelAPI;
import com.obmerex.channel.sdk.common.Constants;
import com.obmerex.channel.sdk.entity.SdkCustomEntity;
import com.obmerex.channel.sdk.http.Http;
import com.obmerex.channel.sdk.http.UIProgressResponseListener;
import com.obmerex.channel.sdk.http.request.CreateOrderJson;
import com.obmerex.channel.sdk.http.request.DayActJson;
import com.obmerex.channel.sdk.http.request.UpdateJson;
import com.obmerex.channel.sdk.http.response.CreateOrderResultJson;
import com.obmerex.channel.sdk.http.response.UpdateResultJson;
import com.obmerex.channel.sdk.ui.PayCenterActivity;
import com.obmerex.channel.sdk.ui.RegPhoneActivity;
import com.obmerex.channel.sdk.ui.UpdateActivity;
import com.obmerex.channel.sdk.ui.UpdateSDKActivity;
import com.obmerex.channel.sdk.ui.WelcomeBackActivity;
import com.google.gson.Gson;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ralleren.myinterface.LoginCallBack;
import com.ralleren.myinterface.PayCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HttpHelper {

	/**
	 * Message codes for the handler below; the three values differ so handleMessage can route on
	 * msg.what.
	 */
	private static final int CREATE_ORDER_FAIL = 34;
	
	private static final int UPATE_GAME = 35;

	private static final int UPATE_SDK = 36;

	/**
	 * Created lazily by getInstance; lockObj guards that creation.
	 */
	private static HttpHelper instance;

	private static final Object lockObj = new Object();

	/**
	 * Holds the application context rather than the caller's, so the long-lived singleton does not
	 * keep an Activity alive.
	 */
	public Context appContext;
	
	/**
	 * Replaced on each pay call. The order callbacks read this field when they fire, so a later
	 * pay call sends earlier responses to the newer callback.
	 */
	public PayCallBack payCallBack;

	/**
	 * Set by login; in this class it is only invoked on the offline auto-login path.
	 */
	public LoginCallBack loginCallBack;

	public GameChannelAPI.VerifySignCallBack signCallBack;

	/**
	 * Double-checked locking: the first context passed creates the instance, and later calls
	 * ignore their context argument.
	 */
	public static HttpHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (lockObj) {
				if (instance == null) {
					instance = new HttpHelper(context);
				}
			}
		}
		return instance;
	}
	
	private HttpHelper(Context context) {
		this.appContext = context.getApplicationContext();
	}

	/**
	 * The network callbacks post messages here, so toasts and update screens are started from this
	 * handler's thread rather than from inside the callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREATE_ORDER_FAIL:
				T.show(appContext, (String) msg.obj);
				break;
			case UPATE_GAME:
				// arg1 carries content.updateType; only 1 makes the game update forced, and any
				// other value such as 0 or 2 makes it optional.
				if(msg.arg1 ==1){
					update(true, (UpdateResultJson.Content) msg.obj);
				}else{
					update(false, (UpdateResultJson.Content) msg.obj);
				}
				break;
			case UPATE_SDK:
				updateSDK((UpdateResultJson.Content) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts the stored game and SDK versions, which are empty strings if getId or getSDKInfo have
	 * not stored them. On code 0 it may queue both an SDK update and a game update as separate
	 * messages, with the SDK message sent first.
	 */
	public void checkUpdate() {
		String version = SPManager.read(appContext, "yysdk_pref", "version", "");
		String sdkVersion = SPManager.read(appContext, "yysdk_pref", "sdkVersion", "");
		UpdateJson json = new UpdateJson(version, sdkVersion, "1");
		Gson gson = new Gson();
		String s = gson.toJson(json);
		L.i("UpdateActivity", "s:" + s);
		Http.postJson(appContext, Constants.URL_UPDATE, s, "UpdateActivity", new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				L.i("UpdateActivity", response.toString());
				String json = response.body().string();
				L.i("UpdateActivity", "onResponse json:" + json);

				try {
					Gson gson = new Gson();
					// A malformed reply either fails the null checks or lands in the catch, so it
					// ends with logging and no update screen.
					UpdateResultJson result = gson.fromJson(json, UpdateResultJson.class);
					if (result != null) {
						UpdateResultJson.Result resultObj = result.getResult();
						if (resultObj != null && resultObj.code == 0) {
							UpdateResultJson.Content content = resultObj.content;
							if (content != null) {
								// 判断是否更新SDK
								if (content.isSdkUpdate == 1) {
									Message msg = new Message();
									msg.what = UPATE_SDK;
									msg.obj = content;
									// The SDK branch of handleMessage does not read arg1;
									// updateSDK decides using sdkUpdateType from the content.
									msg.arg1 = content.updateType;
									handler.sendMessage(msg);
								}

								if (content.isUpdate == 1) {
									Message msg = new Message();
									msg.what = UPATE_GAME;
									msg.obj = content;
									msg.arg1 = content.updateType;
									handler.sendMessage(msg);
								}
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Request request, IOException e) {
				// Failures are only logged, so no update prompt appears when the check cannot
				// reach the server.
				L.i("UpdateActivity", "onFailure: " + request.toString() + " Exception:" + e.toString());
			}
		});
	}

	@SuppressLint("NewApi")
	public void getId() throws PackageManager.NameNotFoundException {
		ApplicationInfo info = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
		String gameId = info.metaData.get("gameId").toString();
		String appId = info.metaData.get("appId").toString();
		String channelId = "";
		String version = "";
		// 获取源apk
		ApplicationInfo ai;
		ai = appContext.getApplicationInfo();
		String sourceApk = ai.sourceDir;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceApk);
			Enumeration<?> enumeration = zipfile.entries();
			// Stops at the first entry whose name contains the marker; if none matches, channelId
			// stays empty.
			while (enumeration.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
				String entryName = zipEntry.getName();
				if (entryName.contains("META-INF/gamechannel")) {
					// Removing the marker leaves the rest of the entry name, which is split below.
					channelId = entryName.replace("META-INF/gamechannel", "");
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (TextUtils.isEmpty(channelId)) {
			// With no marker entry, the default channel "1" is used and version stays empty.
			channelId = "1";
		} else {
			// Splits on '-', taking the last field as channel id and the third from last as
			// version. For example, a remainder of "_a-2.1-x-7" gives {"_a","2.1","x","7"}, so
			// channelId is "7" and version is "2.1". At least three fields are needed.
			String[] arr = channelId.split("-");
			channelId = arr[arr.length - 1];
			version = arr[arr.length - 3];
		}

		L.i("ids", "gameId:" + gameId + "|appId:" + appId + "|channelId:" + channelId + "|version:" + version);
		// The default passed is the new channelId, so on a first run the values compare equal and
		// nothing is cleared.
		String sdkChannelId = SPManager.read(appContext, "yysdk_pref", "channelId", channelId);
		if (!channelId.equals(sdkChannelId)) {
			// When the channel differs from the stored one, the whole preference file is wiped
			// before the new ids are written. This includes stored keys such as userName and
			// deviceId.
			SPManager.clear(appContext, "yysdk_pref");
		}

		SPManager.write(appContext, "yysdk_pref", "version", version);
		SPManager.write(appContext, "yysdk_pref", "gameId", gameId);
		SPManager.write(appContext, "yysdk_pref", "appId", appId);
		SPManager.write(appContext, "yysdk_pref", "channelId", channelId);
	}

	/**
	 * Parses customisation JSON from each non-empty META-INF/version_ entry in the cached plugin
	 * APK; if several match, the last parsed wins. If the file or entry is missing, zeros and
	 * empty strings are written, overwriting earlier values.
	 */
	public void getSDKInfo() {
		int sdkCustomFuncId = 0, layout2Code = 0, layout1Code = 0;
		String logoUrl = "", version = "";

		// getDiskCacheDir already ends in plug/.plugins, so this resolves to
		// <cache>/plug/.plugins/plugins/channelsdk.apk.
		String dir = getDiskCacheDir(appContext) + File.separator + "plugins" + File.separator;
		String filePath = dir + "channelsdk.apk";
		File file = new File(filePath);
		if (file.exists()) {
			ZipFile zipfile = null;
			try {
				zipfile = new ZipFile(filePath);
				Enumeration<?> enumeration = zipfile.entries();
				while (enumeration.hasMoreElements()) {
					ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
					String entryName = zipEntry.getName();
					if (entryName.contains("META-INF/version_")) {
						if (zipEntry.getSize() > 0) {
							// Only the first line is read, so the JSON must sit on a single line.
							BufferedReader br = new BufferedReader(new InputStreamReader(zipfile.getInputStream(zipEntry)));
							String jsonstr = br.readLine();
							if (jsonstr != null && !jsonstr.equals("")) {
								Gson json = new Gson();
								SdkCustomEntity sce = json.fromJson(jsonstr, SdkCustomEntity.class);
								if (sce != null) {
									logoUrl = sce.getLogoUrl();
									sdkCustomFuncId = sce.getSdkCustomFuncId();
									layout2Code = sce.getLayout2Code();
									layout1Code = sce.getLayout1Code();
									version = sce.getVersion();
								}
							}
							br.close();
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (zipfile != null) {
					try {
						zipfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		SPManager.write(appContext, "yysdk_pref", "sdkBespokeFunction", sdkCustomFuncId);
		SPManager.write(appContext, "yysdk_pref", "sdkBespokeLandscape", layout2Code);
		SPManager.write(appContext, "yysdk_pref", "sdkBespokePortrait", layout1Code);
		SPManager.write(appContext, "yysdk_pref", "sdkBespokeLogo", logoUrl);
		SPManager.write(appContext, "yysdk_pref", "sdkVersion", version);
	}

	/**
	 * Opens the plugin UpdateActivity with the game APK URL, target version and force flag.
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
	 * context, not an Activity.
	 */
	private void update(boolean isForce, UpdateResultJson.Content content) {
		DLPluginManager pluginManager = DLPluginManager.getInstance(appContext);
		DLIntent intent = new DLIntent("com.obmerex.channel.sdk", UpdateActivity.class);
		intent.putExtra("isforce", isForce);
		intent.putExtra("apkUrl", content.appUrl);
		intent.putExtra("version", content.version);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pluginManager.startPluginActivity(appContext, intent);
	}

	/**
	 * sdkUpdateType 0 downloads silently, 1 shows an optional update screen and 2 a forced one;
	 * any other value does nothing.
	 */
	private void updateSDK(UpdateResultJson.Content content) {
		if (content.sdkUpdateType == 0) {
			// Calls the two-argument overload, which saves to channelsdk2.apk rather than the
			// channelsdk.apk that getSDKInfo reads.
			this.update(appContext, content.sdkUrl);
		} else if (content.sdkUpdateType == 1) {
			DLPluginManager pluginManager = DLPluginManager.getInstance(appContext);
			DLIntent intent = new DLIntent("com.obmerex.channel.sdk", UpdateSDKActivity.class);
			intent.putExtra("apkUrl", content.sdkUrl);
			intent.putExtra("isForce", false);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pluginManager.startPluginActivity(appContext, intent);
		} else if (content.sdkUpdateType == 2) {
			DLPluginManager pluginManager = DLPluginManager.getInstance(appContext);
			DLIntent intent = new DLIntent("com.obmerex.channel.sdk", UpdateSDKActivity.class);
			intent.putExtra("apkUrl", content.sdkUrl);
			intent.putExtra("isForce", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pluginManager.startPluginActivity(appContext, intent);
		}
	}

	/**
	 * Opens WelcomeBackActivity with is_need_login set; login calls it for a stored user when
	 * auto-login is requested and a network is available.
	 */
	private void avoidLogin() {
		DLPluginManager pluginManager = DLPluginManager.getInstance(appContext);
		DLIntent intent = new DLIntent("com.obmerex.channel.sdk", WelcomeBackActivity.class);
		intent.putExtra("is_need_login", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pluginManager.startPluginActivity(appContext, intent);
	}

	/**
	 * Static, so it works without the singleton. The device id is cached in preferences on first
	 * use so later calls send the same value; the reply is only logged.
	 */
	public static void dayAct(Context context) {
		String deviceId = SPManager.read(context, "yysdk_pref", "deviceId", "");
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = PhoneUtil.getDeviceId(context);
			SPManager.write(context, "yysdk_pref", "deviceId", deviceId);
		}
		DayActJson json = new DayActJson(deviceId);
		Gson gson = new Gson();
		String s = gson.toJson(json);
		L.i("DayAct", "s:" + s);

		Http.postJson(context, Constants.URL_DAYACT, s, "DayAct", new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				L.i("DayAct", response.toString());
				String json = response.body().string();
				L.i("DayAct", "onResponse json:" + json);

			}

			@Override
			public void onFailure(Request request, IOException e) {
				L.i("DayAct", "onFailure: " + request.toString() + " Exception:" + e.toString());
			}
		});
	}

	/**
	 * Offline, it shows a toast and reports onFail(2, ...) without sending anything. Online, it
	 * posts an order with the stored userId, which is empty if none is stored. On code 0 it opens
	 * the pay centre with the returned order and the payment types that are enabled.
	 */
	public void pay(String amount, String appName, String appOrderId, String appUserId, String appUserName, String productId, String productName, String productContent, String ext,PayCallBack callBack) {
		this.payCallBack = callBack;
		if(!NetUtil.isNetworkAvailable(appContext)){
			T.show(appContext, "请检查网络");
			if(this.payCallBack!=null){
				this.payCallBack.onFail(2, "当前暂无网络");
			}
		}else{
		String userId = SPManager.read(appContext, "yysdk_pref", "userId", "");
		CreateOrderJson json = new CreateOrderJson(userId, amount, appName, appOrderId, appUserId, appUserName, productId, productName, productContent, ext);
		Gson gson = new Gson();
		String s = gson.toJson(json);
		L.i("PayCenterActivity", "s:" + s);

		Http.postJson(appContext, Constants.URL_CREATE_ORDER, s, "PayCenterActivity", new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				L.i("PayCenterActivity", response.toString());
				String json = response.body().string();
				L.i("PayCenterActivity", "onResponse json:" + json);

				try {
					Gson gson = new Gson();
					CreateOrderResultJson result = gson.fromJson(json, CreateOrderResultJson.class);
					if (result != null) {
						CreateOrderResultJson.Result resultObj = result.getResult();
						if (resultObj != null) {
							if (resultObj.code == 0) {
								L.i("PayCenterActivity", "创建订单成功");
								String orderid = "";
								// Shadows the amount parameter: the pay centre receives the
								// server's integer amount, or 0 if content is null.
								int amount = 0;
								int platCy = 0;
								List<String> payTypeList = null;
								if (resultObj.content != null) {
									orderid = resultObj.content.orderId;
									amount = resultObj.content.amount;
									platCy = resultObj.content.platCy;
									payTypeList = resultObj.content.payType;
								}
								boolean isshow_alipay = false;
								boolean isshow_ylzf = false;
								boolean isshow_nowwechat = false;
								boolean isshow_nowalipay = false;
								boolean isshow_nowylzf = false;
								boolean isshow_heewechat = false;
								boolean isshow_heealipay = false;
								boolean isshow_heeylzf = false;
								boolean isshow_ptb = false;
								// Each code is matched against the PayCenterActivity enum codes.
								// Unknown codes are ignored, and a duplicate just sets the same
								// flag again.
								if (payTypeList != null) {
									for (int i = 0; i < payTypeList.size(); i++) {
										String type = payTypeList.get(i);
										if (PayCenterActivity.USERPAY_TYPE.ALIPAY.getCode().equals(type)) {
											isshow_alipay = true;
										} else if (PayCenterActivity.USERPAY_TYPE.NOWALIPAY.getCode().equals(type)) {
											isshow_nowalipay = true;
										} else if (PayCenterActivity.USERPAY_TYPE.NOWWECHAT.getCode().equals(type)) {
											isshow_nowwechat = true;
										} else if (PayCenterActivity.USERPAY_TYPE.YLZF.getCode().equals(type)) {
											isshow_ylzf = true;
										} else if (PayCenterActivity.USERPAY_TYPE.NOWYLZF.getCode().equals(type)) {
											isshow_nowylzf = true;
										} else if (PayCenterActivity.USERPAY_TYPE.PTB.getCode().equals(type)) {
											isshow_ptb = true;
										} else if (PayCenterActivity.USERPAY_TYPE.HEEALIPAY.getCode().equals(type)) {
											isshow_heealipay = true;
										} else if (PayCenterActivity.USERPAY_TYPE.HEEWECHAT.getCode().equals(type)) {
											isshow_heewechat = true;
										} else if (PayCenterActivity.USERPAY_TYPE.HEEYLZF.getCode().equals(type)) {
											isshow_heeylzf = true;
										}
									}
								}
								startPayCenter(orderid, amount, platCy, isshow_alipay, isshow_ylzf, isshow_nowwechat, isshow_nowalipay, isshow_nowylzf, isshow_heealipay, isshow_heewechat, isshow_heeylzf, isshow_ptb);
							} else {
								L.i("PayCenterActivity", "创建订单失败");
								// The toast goes through the handler, while the callback is
								// invoked directly from this response callback.
								handler.sendMessage(handler.obtainMessage(CREATE_ORDER_FAIL, "创建订单失败"));
								if(payCallBack!=null){
									payCallBack.onFail(2, "创建订单失败");
								}
							}
						}
					}
					// Covers a reply that parses to null or has no result object; replies with a
					// result object were already handled by the branches above.
					if ((result == null || result.getResult() == null) && payCallBack != null) {
						payCallBack.onFail(2, "数据异常");
					}
				} catch (Exception e) {
					e.printStackTrace();
					if(payCallBack!=null){
						payCallBack.onFail(2, "数据异常");
					}
				}

			}

			@Override
			public void onFailure(Request request, IOException e) {
				// Transport failures report the same code and message as the offline case in pay.
				if(payCallBack!=null){
					payCallBack.onFail(2, "当前暂无网络");
				}
			}
		});
		}
	}
	
	/**
	 * Packs the order id, server amount, platCy and one boolean extra per payment type into a
	 * plugin intent for PayCenterActivity.
	 */
	private void startPayCenter(String orderid, int amount, int platCy, boolean isshow_alipay, boolean isshow_ylzf, boolean isshow_nowwechat, boolean isshow_nowalipay, boolean isshow_nowylzf, boolean isshow_heealipay, boolean isshow_heewechat, boolean isshow_heeylzf, boolean isshow_ptb) {
		DLPluginManager pluginManager = DLPluginManager.getInstance(appContext);
		DLIntent intent = new DLIntent("com.obmerex.channel.sdk", PayCenterActivity.class);
		intent.putExtra("orderid", orderid);
		intent.putExtra("amount", amount);
		intent.putExtra("platCy", platCy);
		intent.putExtra("isshow_alipay", isshow_alipay);
		intent.putExtra("isshow_ylzf", isshow_ylzf);
		intent.putExtra("isshow_nowwechat", isshow_nowwechat);
		intent.putExtra("isshow_nowalipay", isshow_nowalipay);
		intent.putExtra("isshow_nowylzf", isshow_nowylzf);
		intent.putExtra("isshow_heealipay", isshow_heealipay);
		intent.putExtra("isshow_heewechat", isshow_heewechat);
		intent.putExtra("isshow_heeylzf", isshow_heeylzf);
		intent.putExtra("isshow_ptb", isshow_ptb);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pluginManager.startPluginActivity(appContext, intent);
	}

	/**
	 * Without auto-login or without a stored userName, it opens the phone registration screen
	 * whatever the network state. Otherwise it needs a network and goes to avoidLogin, calling
	 * loginCallBack.onFail when offline.
	 */
	public void login(boolean autologin,LoginCallBack callBack) {
		this.loginCallBack = callBack;
		String phone = SPManager.read(appContext, "yysdk_pref", "userName", "");
		if (!autologin || TextUtils.isEmpty(phone)) {
			DLPluginManager pluginManager = DLPluginManager.getInstance(appContext);
			DLIntent intent = new DLIntent("com.obmerex.channel.sdk", RegPhoneActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pluginManager.startPluginActivity(appContext, intent);
		} else {
			if(!NetUtil.isNetworkAvailable(appContext)){
				T.show(appContext, "请检查网络");
				if(loginCallBack!=null){
					loginCallBack.onFail();
				}
			}else{
			// 无密码登录
			avoidLogin();
			}
		}
	}

	/**
	 * Cancels any request tagged "UpdateSDKActivity", then downloads under that same tag to
	 * plugins/channelsdk2.apk in the plugin cache directory. Download progress is ignored.
	 */
	public void update(Context context, String url) {
		Http.cancel(context, "UpdateSDKActivity");
		File file = new File(getDiskCacheDir(context) + File.separator + "plugins" + File.separator, "channelsdk2.apk");
		String savePath = file.getAbsolutePath();

		Http.download(context, url, savePath, "UpdateSDKActivity", new UIProgressResponseListener() {
			@Override
			public void onUIResponseProgress(long bytesRead, long contentLength, boolean done) {
			}
		});

	}

	/**
	 * Uses the external app cache when storage is mounted or not removable. If getExternalCacheDir
	 * returns null, it builds the path from the external storage root; otherwise it falls back to
	 * internal cache. For example, an external cache of /sdcard/Android/data/pkg/cache yields
	 * /sdcard/Android/data/pkg/cache/plug/.plugins, which is created if missing.
	 */
	@SuppressLint("NewApi")
	public File getDiskCacheDir(Context context) {
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			StringBuilder sb = new StringBuilder();
			File externalCacheDir = context.getExternalCacheDir();
			if (externalCacheDir != null) {
				sb.append(externalCacheDir.getAbsolutePath()).append("/plug/.plugins").append(File.separator);
			} else {
				sb.append(Environment.getExternalStorageDirectory().getPath()).append("/Android/data/").append(context.getPackageName()).append("/plug/.plugins").append(File.separator);
			}
			cachePath = sb.toString();
		} else {
			cachePath = context.getCacheDir().getPath() + "/plug/.plugins" + File.separator;
		}
		File fileDir = new File(cachePath);
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		return fileDir;
	}

}
