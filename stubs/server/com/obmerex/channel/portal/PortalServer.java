/*
 * Stand-in for the channel's portal server, which cannot be had: a plain server on 127.0.0.1
 * (MockWebServer with a dispatcher), state in memory, answering every path in common/Constants
 * with the JSON of http/request and http/response. Verification codes are really issued and
 * checked; the last code sent to a phone is read from its SMS inbox (lastCode). Platform coins
 * start at 0 and only a caller's own setCoins changes them. It also serves the files put into it
 * (ad images, SDK downloads) under /files/.
 */
package com.obmerex.channel.portal;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obmerex.channel.sdk.util.StringUtil;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okio.Buffer;

public class PortalServer extends Dispatcher {
	public static final List<String> ALL_PAY_TYPES = Arrays.asList("alipay", "ylzf", "nowalipay", "nowwechat",
			"nowylzf", "heealipay", "heewechat", "heeylzf", "ptb");

	public static class User {
		public String userId, userName, password, nickName, phone;
		public int isResetPwd, coins;
	}

	private final MockWebServer server = new MockWebServer();
	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, JsonObject> orders = new HashMap<String, JsonObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, List<RecordedRequest>> received = new HashMap<String, List<RecordedRequest>>();
	private final Map<String, String> nextBodies = new HashMap<String, String>();
	private List<String> payTypes = ALL_PAY_TYPES;
	private String adPicUrl, adClickUrl;
	private String gameVersion, gameUrl, sdkVersion, sdkUrl;
	private int gameUpdateType, sdkUpdateType;

	public PortalServer() throws IOException {
		server.setDispatcher(this);
		server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
	}

	public void shutdown() throws IOException {
		server.shutdown();
	}

	/** Points the client at this server: each request keeps its path; scheme, host and port are this server's. */
	public void route(OkHttpClient client) {
		final HttpUrl base = server.url("/");
		client.interceptors().add(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				HttpUrl url = chain.request().httpUrl().newBuilder().scheme(base.scheme()).host(base.host())
						.port(base.port()).build();
				return chain.proceed(chain.request().newBuilder().url(url).build());
			}
		});
	}

	// ---- state a caller sets or reads ----

	public synchronized User addUser(String userName, String password, String phone) {
		User user = new User();
		user.userId = String.valueOf(10000 + users.size() + 1);
		user.userName = userName;
		user.nickName = userName;
		user.password = StringUtil.getMD5(password);
		user.phone = phone;
		users.put(user.userId, user);
		return user;
	}

	public synchronized User user(String nameOrPhone) {
		for (User user : users.values()) {
			if (user.userName.equals(nameOrPhone) || nameOrPhone.equals(user.phone)) {
				return user;
			}
		}
		return null;
	}

	public synchronized void setCoins(String userName, int coins) {
		user(userName).coins = coins;
	}

	/** The SMS inbox: the last code sent to the phone. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	public synchronized void setPayTypes(String... types) {
		payTypes = Arrays.asList(types);
	}

	public synchronized void setAd(String picUrl, String clickUrl) {
		adPicUrl = picUrl;
		adClickUrl = clickUrl;
	}

	public synchronized void setGameUpdate(String version, String url, int updateType) {
		gameVersion = version;
		gameUrl = url;
		gameUpdateType = updateType;
	}

	public synchronized void setSdkUpdate(String version, String url, int updateType) {
		sdkVersion = version;
		sdkUrl = url;
		sdkUpdateType = updateType;
	}

	public synchronized void putFile(String name, byte[] bytes) {
		files.put("/files/" + name, bytes);
	}

	/** Answers the next request to a path, such as "/api/portal/user/login", with this body as it stands. */
	public synchronized void answerNext(String path, String body) {
		nextBodies.put(path, body);
	}

	/** The requests that reached a path, such as "/api/portal/user/dayAct". */
	public synchronized List<RecordedRequest> requests(String path) {
		List<RecordedRequest> list = received.get(path);
		return list == null ? new ArrayList<RecordedRequest>() : new ArrayList<RecordedRequest>(list);
	}

	/** The JSON bodies that reached a path. */
	public List<JsonObject> received(String path) {
		List<JsonObject> bodies = new ArrayList<JsonObject>();
		for (RecordedRequest request : requests(path)) {
			bodies.add(gson.fromJson(request.getBody().clone().readUtf8(), JsonObject.class));
		}
		return bodies;
	}

	// ---- the server ----

	@Override
	public synchronized MockResponse dispatch(RecordedRequest request) {
		String path = request.getPath();
		if (files.containsKey(path)) {
			return new MockResponse().setBody(new Buffer().write(files.get(path)));
		}
		if (!path.startsWith("/api/portal/")) {
			return new MockResponse().setResponseCode(404);
		}
		List<RecordedRequest> list = received.get(path);
		if (list == null) {
			received.put(path, list = new ArrayList<RecordedRequest>());
		}
		list.add(request);
		if (nextBodies.containsKey(path)) {
			return new MockResponse().setBody(nextBodies.remove(path));
		}
		JsonObject in;
		try {
			in = gson.fromJson(request.getBody().clone().readUtf8(), JsonObject.class);
		} catch (RuntimeException e) {
			in = null;
		}
		if (in == null) {
			in = new JsonObject();
		}
		Object result = answer(path.substring("/api/portal/".length()), in);
		Map<String, Object> out = new HashMap<String, Object>();
		out.put("result", result);
		return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(out));
	}

	private Object answer(String path, JsonObject in) {
		if (path.equals("user/verityCode")) {
			String phone = str(in, "phone");
			if (!phone.matches("\\d{11}")) {
				return fail("手机号格式错误");
			}
			codes.put(phone, String.format("%06d", random.nextInt(1000000)));
			return ok();
		} else if (path.equals("user/login")) {
			String phone = str(in, "phone");
			if (!checkCode(phone, str(in, "verityCode"))) {
				return fail("验证码错误");
			}
			User user = user(phone);
			if (user == null) {
				user = addUser(phone, "", phone);
				user.password = str(in, "password");
			}
			return login(user);
		} else if (path.equals("user/userLogin")) {
			User user = user(str(in, "userName"));
			if (user == null || !user.password.equals(str(in, "password"))) {
				return fail("用户名或密码错误");
			}
			return login(user);
		} else if (path.equals("user/register")) {
			String name = str(in, "userName");
			if (user(name) != null) {
				return fail("用户名已存在");
			}
			User user = addUser(name, "", null);
			user.password = str(in, "password");
			return login(user);
		} else if (path.equals("user/passwordReset")) {
			String phone = str(in, "phone");
			if (!checkCode(phone, str(in, "verityCode"))) {
				return fail("验证码错误");
			}
			User user = user(phone);
			if (user == null) {
				return fail("该手机号未注册");
			}
			user.password = str(in, "password");
			user.isResetPwd = 0;
			return login(user);
		} else if (path.equals("user/passwordUpdate")) {
			User user = users.get(str(in, "userId"));
			if (user == null || !user.password.equals(StringUtil.getMD5(str(in, "oldPassword")))) {
				return fail("原密码错误");
			}
			user.password = str(in, "newPassword");
			user.isResetPwd = 0;
			return login(user);
		} else if (path.equals("user/bindPhone")) {
			String phone = str(in, "phone");
			User user = user(str(in, "userName"));
			if (!checkCode(phone, str(in, "verityCode"))) {
				return fail("验证码错误");
			}
			if (user == null || user(phone) != null) {
				return fail(user == null ? "用户不存在" : "该手机号已绑定");
			}
			user.phone = phone;
			return login(user);
		} else if (path.equals("order/create")) {
			return createOrder(in);
		} else if (path.equals("order/toPay")) {
			return toPay(in);
		} else if (path.equals("order/cannel")) {
			JsonObject order = orders.get(str(in, "orderId"));
			if (order == null) {
				return fail("订单不存在");
			}
			order.addProperty("status", "cancelled");
			return ok();
		} else if (path.equals("game/checkUpdate")) {
			Map<String, Object> content = new HashMap<String, Object>();
			boolean game = gameVersion != null && !gameVersion.equals(str(in, "version"));
			boolean sdk = sdkVersion != null && !sdkVersion.equals(str(in, "sdkVersion"));
			content.put("isUpdate", game ? 1 : 0);
			content.put("updateType", gameUpdateType);
			content.put("version", gameVersion);
			content.put("appUrl", gameUrl);
			content.put("isSdkUpdate", sdk ? 1 : 0);
			content.put("sdkUpdateType", sdkUpdateType);
			content.put("sdkUrl", sdkUrl);
			return ok("content", content);
		} else if (path.equals("user/dayAct") || path.startsWith("basic/info/")) {
			return ok();
		}
		return fail("未知接口");
	}

	private Object createOrder(JsonObject in) {
		int amount;
		try {
			amount = Integer.parseInt(str(in, "amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return fail("金额错误");
		}
		User user = users.get(str(in, "userId"));
		JsonObject order = in.deepCopy();
		String orderId = "O" + (100000 + orders.size() + 1);
		order.addProperty("orderId", orderId);
		order.addProperty("status", "created");
		orders.put(orderId, order);
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("orderId", orderId);
		content.put("amount", amount);
		content.put("platCy", user == null ? 0 : user.coins);
		content.put("payType", payTypes);
		return ok("content", content);
	}

	private Object toPay(JsonObject in) {
		JsonObject order = orders.get(str(in, "orderId"));
		if (order == null) {
			return fail("订单不存在");
		}
		String type = str(in, "payType");
		int amount = Integer.parseInt(str(in, "amount"));
		int platCy = Integer.parseInt(str(in, "platCy"));
		if (type.equals("ptb")) {
			User user = users.get(str(in, "userId"));
			if (amount != 0 || user == null || user.coins < platCy) {
				return fail("平台币不足");
			}
			user.coins -= platCy;
			order.addProperty("status", "paid");
			return ok();
		}
		if (!payTypes.contains(type)) {
			return fail("不支持的支付方式");
		}
		String orderId = str(in, "orderId");
		String sign = StringUtil.getMD5(orderId + amount + type);
		Map<String, Object> content = new HashMap<String, Object>();
		if (type.equals("alipay")) {
			content.put("content", "out_trade_no=\"" + orderId + "\"&total_fee=\"" + amount + "\"");
			content.put("sign", sign);
			content.put("sign_type", "RSA");
		} else if (type.startsWith("now")) {
			content.put("content", "mhtOrderNo=" + orderId + "&mhtOrderAmt=" + amount);
			content.put("mhtSignature", sign);
			content.put("mhtSignType", "MD5");
		} else if (type.startsWith("hee")) {
			content.put("tokenId", sign);
			content.put("agentId", "1664502");
			content.put("billNo", orderId);
		} else {
			content.put("tn", orderId + sign.substring(0, 8));
		}
		return ok("content", content);
	}

	private boolean checkCode(String phone, String code) {
		return code.length() > 0 && code.equals(codes.get(phone));
	}

	private Map<String, Object> login(User user) {
		String loginTime = String.valueOf(System.currentTimeMillis());
		Map<String, Object> result = ok();
		result.put("userId", user.userId);
		result.put("userName", user.userName);
		result.put("nickName", user.nickName);
		result.put("phone", user.phone);
		result.put("password", user.password);
		result.put("isResetPwd", user.isResetPwd);
		result.put("loginTime", loginTime);
		result.put("sign", StringUtil.getMD5(user.userId + loginTime));
		if (adPicUrl != null) {
			Map<String, Object> ad = new HashMap<String, Object>();
			ad.put("picUrl", adPicUrl);
			ad.put("clickUrl", adClickUrl);
			result.put("sdkAd", ad);
		}
		return result;
	}

	private static String str(JsonObject in, String key) {
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
	}

	private static Map<String, Object> ok(Object... keyValues) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("code", 0);
		result.put("msg", "成功");
		for (int i = 0; i < keyValues.length; i += 2) {
			result.put((String) keyValues[i], keyValues[i + 1]);
		}
		return result;
	}

	private static Map<String, Object> fail(String msg) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("code", 1);
		result.put("msg", msg);
		return result;
	}
}
