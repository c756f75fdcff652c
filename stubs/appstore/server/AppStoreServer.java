/*
 * Stands in for the app store's HTTP server, which can't be had here.
 * The catalogue (apps, categories, banners, hot search words, the latest app version) comes from
 * catalogue.json beside this class; users, verification codes, comments, feedback and download counts
 * are kept in memory. Every answer is computed from that data and the request.
 */
package appstore.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class AppStoreServer {

	private static final String KEY = "YOUR_KEY";
	private static final int PAGE_SIZE = 10;
	private static final int HOT_ON_INDEX = 8;
	private static final int UPDATE_PACKAGE_SIZE = 4096;
	private static final byte[] PNG = png();

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final JSONObject catalogue;
	private final List<JSONObject> apps = new ArrayList<>();
	/** UserEntity JSON per mobile; passwords are kept apart so they never reach an answer. */
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	/** AppCommentEntity JSON per app id, newest first. */
	private final Map<Integer, List<JSONObject>> comments = new HashMap<>();
	private final List<String> suggestions = new ArrayList<>();
	private final Random random = new Random();
	/** When set, packages are sent whole with 200, as by a server that ignores "Range". */
	public volatile boolean ignoreRange;

	private AppStoreServer(int port) throws IOException {
		try (InputStream in = AppStoreServer.class.getResourceAsStream("catalogue.json")) {
			catalogue = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (Object app : catalogue.getJSONArray("apps")) {
			apps.add((JSONObject) app);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public static AppStoreServer start(int port) {
		try {
			return new AppStoreServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		AppStoreServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	// ---- for tests ----

	/** Calls a test answers in the server's place, by name: the HTTP status and the body sent. */
	public final Map<String, Map.Entry<Integer, String>> answers = new ConcurrentHashMap<>();

	public synchronized void addUser(String mobile, String password, String nickName, int mobileOperator,
			String mobileProvince) {
		JSONObject user = new JSONObject(true);
		user.put("mobile", mobile);
		user.put("nickName", nickName);
		user.put("mobileOperator", mobileOperator);
		user.put("mobileProvince", mobileProvince);
		user.put("downloadNum", 0);
		user.put("registerDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		users.put(mobile, user);
		passwords.put(mobile, password);
	}

	public synchronized List<String> suggestions() {
		return new ArrayList<>(suggestions);
	}

	public synchronized String latestCode(String mobile) {
		return codes.get(mobile);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring("/api/".length());
			Map.Entry<Integer, String> given = answers.get(name);
			if (given != null) {
				send(ex, given.getKey(), "application/json;charset=UTF-8", given.getValue().getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (name.startsWith("img/") && name.endsWith(".png")) {
				send(ex, 200, "image/png", PNG);
				return;
			}
			if (name.equals("package/" + updatePackageName())) {
				sendPackage(ex, 0, UPDATE_PACKAGE_SIZE);
				return;
			}
			JSONObject params;
			try {
				params = decrypt(query(ex.getRequestURI().getRawQuery()).get("params"));
			} catch (Exception e) {
				send(ex, 400, "text/plain;charset=UTF-8", "params do not decrypt".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (name.equals("download.json")) {
				download(ex, params);
				return;
			}
			JSONObject answer = answer(name, params);
			if (answer == null) {
				send(ex, 404, "text/plain;charset=UTF-8", ("no such call: " + name).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Base64, then DES/ECB/PKCS5Padding with the app's key, then the JSON of the parameter map. */
	private static JSONObject decrypt(String params) throws Exception {
		if (params == null) {
			return new JSONObject();
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "DES"));
		byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(params));
		JSONObject map = JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
		return map == null ? new JSONObject() : map;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Deterministic package bytes of the given length, honouring "Range: bytes=N-" unless ignoreRange is set. */
	private void sendPackage(HttpExchange ex, int seed, int length) throws IOException {
		int from = ignoreRange ? -1 : rangeStart(ex.getRequestHeaders().getFirst("Range"));
		if (from >= length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		byte[] body = new byte[length - Math.max(from, 0)];
		for (int i = 0; i < body.length; i++) {
			int pos = i + Math.max(from, 0);
			body[i] = (byte) (pos * 31 + seed * 17 + (pos >>> 8));
		}
		if (from >= 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		send(ex, from >= 0 ? 206 : 200, "application/vnd.android.package-archive", body);
	}

	/** The N of "bytes=N-", or -1 when there is no such header. */
	private static int rangeStart(String range) {
		if (range == null || !range.startsWith("bytes=") || !range.endsWith("-")) {
			return -1;
		}
		try {
			return Integer.parseInt(range.substring(6, range.length() - 1).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static byte[] png() {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 4; y++) {
				image.setRGB(x, y, 0x3A8FD6);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---- calls ----

	private synchronized JSONObject answer(String name, JSONObject p) {
		switch (name) {
		case "index.json":
			return ok(index());
		case "app_hot_list.json":
			return ok(page(appdata(byDownloads()), p));
		case "app_recommend_list.json":
			return ok(page(appdata(recommended()), p));
		case "category_list.json":
			return ok(categoryList());
		case "category_app_list.json":
			return ok(page(appdata(inCategory(intParam(p, "category_id", -1))), p));
		case "search.json":
			return ok(page(appdata(search(p.getString("kw"))), p));
		case "hot_search_list.json":
			return ok(catalogue.getJSONArray("hotSearch"));
		case "app_detail.json":
			return appDetail(p);
		case "comment_list.json":
			return ok(page(comments(intParam(p, "app_id", -1)), p));
		case "comment.json":
			return comment(p);
		case "getrandomcode.json":
			return randomCode(p);
		case "register.json":
			return register(p);
		case "login.json":
		case "profile.json":
			return login(p);
		case "modifypassword.json":
			return modifyPassword(p);
		case "resetpassword.json":
			return resetPassword(p);
		case "suggest.json":
			return suggest(p);
		case "update.json":
			return update();
		default:
			return null;
		}
	}

	private JSONObject index() {
		JSONObject obj = new JSONObject(true);
		JSONArray banners = new JSONArray();
		for (Object b : catalogue.getJSONArray("banners")) {
			JSONObject banner = new JSONObject(true);
			banner.putAll((JSONObject) b);
			banner.put("pic", baseUrl() + "img/banner" + banner.getIntValue("bannerId") + ".png");
			banners.add(banner);
		}
		obj.put("banners", banners);
		List<JSONObject> hot = byDownloads();
		obj.put("hotApps", appdata(hot.subList(0, Math.min(HOT_ON_INDEX, hot.size()))));
		obj.put("recommandApps", appdata(recommended()));
		JSONArray categorys = new JSONArray();
		for (Object c : catalogue.getJSONArray("categories")) {
			JSONObject category = (JSONObject) c;
			JSONObject entry = new JSONObject(true);
			entry.put("id", category.getIntValue("id"));
			entry.put("categoryName", category.getString("categoryName"));
			entry.put("apps", appdata(inCategory(category.getIntValue("id"))));
			categorys.add(entry);
		}
		obj.put("categorys", categorys);
		return obj;
	}

	private JSONArray categoryList() {
		JSONArray list = new JSONArray();
		for (Object c : catalogue.getJSONArray("categories")) {
			JSONObject category = (JSONObject) c;
			JSONObject entry = new JSONObject(true);
			entry.put("categoryId", category.getIntValue("id"));
			entry.put("categoryName", category.getString("categoryName"));
			entry.put("logo", baseUrl() + "img/category" + category.getIntValue("id") + ".png");
			list.add(entry);
		}
		return list;
	}

	private JSONObject appDetail(JSONObject p) {
		JSONObject app = app(intParam(p, "app_id", -1));
		if (app == null) {
			return fail("应用不存在");
		}
		JSONObject obj = appdata(app);
		for (String key : new String[] {"content", "feature", "tag", "permission", "osVersion", "updateTime", "developer"}) {
			obj.put(key, app.getString(key));
		}
		obj.put("commentTotal", comments(app.getIntValue("id")).size());
		List<String> pics = new ArrayList<>();
		List<String> fitPics = new ArrayList<>();
		for (int i = 1; i <= app.getIntValue("pics"); i++) {
			pics.add(baseUrl() + "img/app" + app.getIntValue("id") + "_" + i + ".png");
			fitPics.add(baseUrl() + "img/app" + app.getIntValue("id") + "_" + i + "_fit.png");
		}
		obj.put("pics", pics);
		obj.put("fitPics", fitPics);
		return ok(obj);
	}

	private JSONObject comment(JSONObject p) {
		JSONObject app = app(intParam(p, "app_id", -1));
		JSONObject user = users.get(p.getString("mobile"));
		String content = p.getString("content");
		if (app == null || user == null || content == null || content.trim().isEmpty()) {
			return fail(app == null ? "应用不存在" : user == null ? "用户不存在" : "评论内容为空");
		}
		JSONObject c = new JSONObject(true);
		c.put("nickName", user.getString("nickName"));
		c.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		c.put("content", content);
		c.put("grade", intParam(p, "score", 0));
		c.put("deviceModel", p.getString("device_model"));
		c.put("deviceFactory", p.getString("device_factory"));
		comments.computeIfAbsent(app.getIntValue("id"), k -> new ArrayList<>()).add(0, c);
		return ok(null);
	}

	private JSONObject randomCode(JSONObject p) {
		String mobile = p.getString("mobile");
		if (mobile == null || mobile.isEmpty()) {
			return fail("手机号为空");
		}
		if ("regist".equals(p.getString("oper_type")) && users.containsKey(mobile)) {
			return fail("该号码已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
		return ok(code);
	}

	private JSONObject register(JSONObject p) {
		String mobile = p.getString("mobile");
		String password = p.getString("password");
		if (users.containsKey(mobile)) {
			return fail("该号码已注册");
		}
		if (mobile == null || codes.get(mobile) == null || !codes.get(mobile).equals(p.getString("randcode"))) {
			return fail("验证码错误");
		}
		if (password == null || password.isEmpty()) {
			return fail("密码为空");
		}
		addUser(mobile, password, mobile, 0, "北京");
		return ok(null);
	}

	private JSONObject login(JSONObject p) {
		String mobile = p.getString("mobile");
		if (!users.containsKey(mobile) || !passwords.get(mobile).equals(p.getString("password"))) {
			return fail("手机号或密码错误");
		}
		return ok(users.get(mobile));
	}

	private JSONObject modifyPassword(JSONObject p) {
		String mobile = p.getString("mobile");
		String newPassword = p.getString("newpassword");
		if (!users.containsKey(mobile) || !passwords.get(mobile).equals(p.getString("password"))) {
			return fail("原密码错误");
		}
		if (newPassword == null || newPassword.isEmpty()) {
			return fail("新密码为空");
		}
		passwords.put(mobile, newPassword);
		return ok(null);
	}

	private JSONObject resetPassword(JSONObject p) {
		String mobile = p.getString("mobile");
		String password = p.getString("password");
		if (!users.containsKey(mobile)) {
			return fail("用户不存在");
		}
		if (codes.get(mobile) == null || !codes.get(mobile).equals(p.getString("randcode"))) {
			return fail("验证码错误");
		}
		if (password == null || password.isEmpty()) {
			return fail("密码为空");
		}
		passwords.put(mobile, password);
		return ok(null);
	}

	private JSONObject suggest(JSONObject p) {
		String suggestion = p.getString("suggestion");
		if (suggestion == null || suggestion.trim().isEmpty()) {
			return fail("反馈内容为空");
		}
		suggestions.add(suggestion);
		return ok(null);
	}

	private JSONObject update() {
		JSONObject update = catalogue.getJSONObject("update");
		JSONObject obj = new JSONObject(true);
		obj.put("version", update.getString("version"));
		obj.put("name", update.getString("name"));
		obj.put("url", baseUrl() + "package/" + updatePackageName());
		return ok(obj);
	}

	private String updatePackageName() {
		return "freeflow-" + catalogue.getJSONObject("update").getString("version") + ".apk";
	}

	private void download(HttpExchange ex, JSONObject p) throws IOException {
		JSONObject app;
		int fileSize;
		synchronized (this) {
			app = app(intParam(p, "app_id", -1));
			if (app == null || !app.getString("versionId").equals(p.getString("version_id"))) {
				app = null;
			} else if (rangeStart(ex.getRequestHeaders().getFirst("Range")) <= 0) {
				app.put("downloadCount", app.getIntValue("downloadCount") + 1);
				JSONObject user = users.get(p.getString("mobile"));
				if (user != null) {
					user.put("downloadNum", user.getIntValue("downloadNum") + 1);
				}
			}
		}
		if (app == null) {
			send(ex, 404, "text/plain;charset=UTF-8", "no such app or version".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendPackage(ex, app.getIntValue("id"), app.getIntValue("fileSize"));
	}

	// ---- catalogue helpers ----

	private JSONObject app(int id) {
		for (JSONObject app : apps) {
			if (app.getIntValue("id") == id) {
				return app;
			}
		}
		return null;
	}

	private List<JSONObject> byDownloads() {
		List<JSONObject> list = new ArrayList<>(apps);
		list.sort((a, b) -> b.getIntValue("downloadCount") - a.getIntValue("downloadCount"));
		return list;
	}

	private List<JSONObject> recommended() {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject app : apps) {
			if (app.getBooleanValue("recommended")) {
				list.add(app);
			}
		}
		return list;
	}

	private List<JSONObject> inCategory(int categoryId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject app : apps) {
			if (app.getIntValue("categoryId") == categoryId) {
				list.add(app);
			}
		}
		return list;
	}

	private List<JSONObject> search(String kw) {
		List<JSONObject> list = new ArrayList<>();
		if (kw == null || kw.isEmpty()) {
			return list;
		}
		String needle = kw.toLowerCase();
		for (JSONObject app : apps) {
			if (app.getString("appName").toLowerCase().contains(needle)
					|| app.getString("title").toLowerCase().contains(needle)) {
				list.add(app);
			}
		}
		return list;
	}

	private List<JSONObject> comments(int appId) {
		return comments.getOrDefault(appId, Collections.emptyList());
	}

	/** The Appdata keys of one app, with its logo link. */
	private JSONObject appdata(JSONObject app) {
		JSONObject data = new JSONObject(true);
		data.put("id", app.getIntValue("id"));
		data.put("appName", app.getString("appName"));
		data.put("logo", baseUrl() + "img/app" + app.getIntValue("id") + ".png");
		for (String key : new String[] {"title", "fileSize", "downloadCount", "grade", "version", "versionId", "free",
				"cmProvinces", "cuProvinces", "ctProvinces"}) {
			data.put(key, app.get(key));
		}
		return data;
	}

	private List<JSONObject> appdata(List<JSONObject> apps) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject app : apps) {
			list.add(appdata(app));
		}
		return list;
	}

	/** page_start is a page number from 1, page_size its length. */
	private static <T> List<T> page(List<T> list, JSONObject p) {
		int size = intParam(p, "page_size", PAGE_SIZE);
		if (size <= 0) {
			size = PAGE_SIZE;
		}
		int from = (Math.max(intParam(p, "page_start", 1), 1) - 1) * size;
		return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}

	private static int intParam(JSONObject p, String key, int otherwise) {
		try {
			return Integer.parseInt(p.getString(key).trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static JSONObject ok(Object obj) {
		JSONObject answer = new JSONObject(true);
		answer.put("flag", 1);
		answer.put("msg", "成功");
		answer.put("obj", obj);
		return answer;
	}

	private static JSONObject fail(String msg) {
		JSONObject answer = new JSONObject(true);
		answer.put("flag", 0);
		answer.put("msg", msg);
		return answer;
	}
}
