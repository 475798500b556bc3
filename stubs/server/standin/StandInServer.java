// Stand-in: a plain stand-in for the SDK's account and billing server, which cannot be had here.
// In memory; started once per JVM by the tests and the example run, never by the SDK code.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	private static final String WEB = "http://api.gamesdk.example/web/";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** All state lives here (JDK types only), so every class-loader copy of this class shares it. */
	@SuppressWarnings("unchecked")
	private static final Map<String, Object> S = (Map<String, Object>) System.getProperties()
			.computeIfAbsent("standin.state", k -> new ConcurrentHashMap<String, Object>());

	public static void start() {
		synchronized (S) {
			if (S.containsKey("started")) return;
			try {
				S.put("appKey", JsonParser.parseString(new String(Files.readAllBytes(Paths.get("src/main/assets/game_data_config")),
						StandardCharsets.UTF_8)).getAsJsonObject().get("appKey").getAsString());
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (FileInputStream in = new FileInputStream("stubs/server/stand-in.p12")) {
					ks.load(in, "standin".toCharArray());
				}
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, "standin".toCharArray());
				SSLContext ssl = SSLContext.getInstance("TLS");
				ssl.init(kmf.getKeyManagers(), null, null);
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
				https.setHttpsConfigurator(new HttpsConfigurator(ssl));
				for (HttpServer server : new HttpServer[] { http, https }) {
					server.createContext("/", StandInServer::handle);
					server.start();
				}
			} catch (Exception e) {
				throw new IllegalStateException("stand-in server could not start", e);
			}
			S.put("started", true);
		}
	}

	/** The last code made for that phone (it stands for the SMS). */
	public static String smsCode(String phone) {
		return (String) map("codes").get(phone);
	}

	public static void setUpdate(int update, int version, String notice, String url) {
		S.put("update", update);
		S.put("update_version", version);
		S.put("update_notice", notice);
		S.put("update_url", url);
	}

	public static void setIdentifyAsk(int ask) {
		S.put("identify_ask", ask);
	}

	public static void setPaying(boolean pay) {
		S.put("paying", pay);
	}

	/** While down, every request is closed unanswered, as when no server answers. */
	public static void setDown(boolean down) {
		S.put("down", down);
	}

	/** The paths asked over plain http rather than https (a test reads and clears them). */
	public static Set<String> plainPaths() {
		return map("plain").keySet();
	}

	public static void forgetTokens() {
		map("tokens").clear();
	}

	public static String role(String username) {
		return userField(username, "role");
	}

	public static String userField(String username, String field) {
		Map<String, Object> user = user(username);
		return user == null || user.get(field) == null ? null : String.valueOf(user.get(field));
	}

	private static void handle(HttpExchange ex) throws java.io.IOException {
		if (Boolean.TRUE.equals(S.get("down"))) {
			ex.close();
			return;
		}
		if (!(ex instanceof HttpsExchange)) map("plain").put(ex.getRequestURI().getPath(), true);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery(), sign = "";
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("sign=")) sign = pair.substring(5);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		Object[] answer;
		try {
			synchronized (S) {
				answer = sign.equals(sign(body)) ? answer(ex.getRequestURI().getPath(), JsonParser.parseString(body).getAsJsonObject(), data)
						: res(0, "签名错误");
			}
		} catch (Exception e) {
			answer = res(0, "请求有误: " + e);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("errno", answer[0]);
		out.put("msg", answer[1]);
		out.put("data", data);
		byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	/** Fills data and answers {errno, msg}. */
	private static Object[] answer(String path, JsonObject in, Map<String, Object> data) throws Exception {
		int now = (int) Instant.now().getEpochSecond();
		Map<String, Object> users = map("users");
		Map<String, Object> codes = map("codes");
		switch (path) {
		case "/v3/game/init":
			for (String name : new String[] { "recommend_game_url", "gift_url", "activity_url", "bbs_url", "service_center_url",
					"agreement_url", "message_center_url", "last_message_url" }) {
				data.put(name, WEB + name);
			}
			data.put("tel", "400-000-0000");
			data.put("qq", "800000001");
			data.put("platform_service_qq", "800000002");
			data.put("hide_ltd", 0);
			data.put("update", S.getOrDefault("update", 0));
			data.put("update_version", S.getOrDefault("update_version", 0));
			data.put("update_notice", S.getOrDefault("update_notice", ""));
			data.put("update_url", S.getOrDefault("update_url", ""));
			return res(1, "初始化成功");
		case "/v3/user/register":
		case "/v3/user/login": {
			String name = str(in, "username"), pass = aes(str(in, "password"), Cipher.DECRYPT_MODE);
			Map<String, Object> user = user(name);
			if (path.endsWith("register")) {
				if (user != null) return res(0, "用户名已存在");
				user = new ConcurrentHashMap<>();
				int id = (Integer) S.getOrDefault("next_id", 10001);
				S.put("next_id", id + 1);
				user.put("userid", id);
				user.put("username", name);
				user.put("password", pass);
				user.put("phone", "");
				user.put("qq", "");
				user.put("is_pay_user", 0);
				user.put("identify_status", 0);
				user.put("changed", now);
				users.put(name, user);
			} else if (user == null || !user.get("password").equals(pass)) {
				return res(0, "用户名或密码错误");
			}
			@SuppressWarnings("unchecked")
			List<String> names = (List<String>) map("devices").computeIfAbsent(str(in, "random_id"), k -> new ArrayList<String>());
			if (!names.contains(name)) names.add(name);
			String token = UUID.randomUUID().toString().replace("-", "");
			map("tokens").put(token, name);
			for (String field : new String[] { "userid", "phone", "qq", "is_pay_user" }) data.put(field, user.get(field));
			data.put("token", token);
			data.put("tstamp", now);
			data.put("sign", md5("" + user.get("userid") + now + S.get("appKey")));
			data.put("identify_status", user.get("identify_status"));
			data.put("identify_msg", "根据国家规定，游戏用户需进行实名认证");
			data.put("identify_ask", S.getOrDefault("identify_ask", 1));
			return res(1, path.endsWith("register") ? "注册成功" : "登录成功");
		}
		case "/v3/user/quickreg": {
			String name;
			do name = String.format("xd%06d", RANDOM.nextInt(1000000)); while (users.containsKey(name));
			String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", pass = "";
			while (pass.length() < 8) pass += chars.charAt(RANDOM.nextInt(chars.length()));
			data.put("username", name);
			data.put("password", aes(pass, Cipher.ENCRYPT_MODE));
			return res(1, "成功");
		}
		case "/v3/user/deviceuser":
			data.put("accounts_list", map("devices").getOrDefault(str(in, "random_id"), new ArrayList<String>()));
			return res(1, "成功");
		case "/v3/user/sms":
			if (str(in, "type").equals("2")) {
				if (byPhone(str(in, "phone")) == null) return res(0, "该手机号未绑定帐号");
				codes.put(str(in, "phone"), String.format("%06d", RANDOM.nextInt(1000000)));
				return res(1, "验证码已发送");
			}
			break;
		case "/v3/user/findpass": {
			Map<String, Object> user = byPhone(str(in, "phone"));
			if (!str(in, "sms_code").equals(codes.get(str(in, "phone")))) return res(0, "验证码错误");
			if (user == null) return res(0, "该手机号未绑定帐号");
			change(user, "password", aes(str(in, "password"), Cipher.DECRYPT_MODE));
			data.put("username", user.get("username"));
			return res(1, "密码已重置");
		}
		}
		// the paths below need a known token
		Object name = map("tokens").get(str(in, "token"));
		Map<String, Object> user = name == null ? null : user((String) name);
		if (user == null) return res(2, "登录已过期");
		switch (path) {
		case "/v3/user/checkdatastate":
			for (String field : new String[] { "recommand_time", "last_news", "last_gift", "last_message", "last_service_message" }) {
				data.put(field, user.get("changed"));
			}
			return res(1, "成功");
		case "/v3/user/creategamerole":
			change(user, "role", in.toString());
			return res(1, "成功");
		case "/v3/user/setinfo":
			change(user, "qq", str(in, "qq"));
			return res(1, "绑定成功");
		case "/v3/user/sms": {
			String phone = str(in, "type").equals("3") ? (String) user.get("phone") : str(in, "phone");
			if (str(in, "type").equals("1") && byPhone(phone) != null) return res(0, "该手机号已被绑定");
			codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
			return res(1, "验证码已发送");
		}
		case "/v3/user/setphone":
			if (!str(in, "sms_code").equals(codes.get(str(in, "phone")))) return res(0, "验证码错误");
			change(user, "phone", str(in, "type").equals("1") ? str(in, "phone") : "");
			return res(1, str(in, "type").equals("1") ? "绑定成功" : "解绑成功");
		case "/v3/user/setpass":
			if (!user.get("password").equals(aes(str(in, "password"), Cipher.DECRYPT_MODE))) return res(0, "原密码错误");
			change(user, "password", aes(str(in, "new_password"), Cipher.DECRYPT_MODE));
			return res(1, "密码修改成功");
		case "/v3/user/identify":
			if (str(in, "real_name").isEmpty() || !str(in, "id_card").matches("^[0-9]{17}[0-9Xx]$")) return res(0, "身份信息有误");
			change(user, "identify_status", 1);
			return res(1, "实名认证成功");
		case "/v3/pay/order":
			@SuppressWarnings("unchecked")
			List<String> orders = (List<String>) user.computeIfAbsent("orders", k -> new ArrayList<String>());
			orders.add(in.toString());
			if (!Boolean.TRUE.equals(S.get("paying"))) return res(0, "订单未支付");
			change(user, "is_pay_user", 1);
			return res(1, "支付成功");
		}
		return res(0, "未知接口");
	}

	private static Object[] res(int errno, String msg) {
		return new Object[] { errno, msg };
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(String key) {
		return (Map<String, Object>) S.computeIfAbsent(key, k -> new ConcurrentHashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> user(String username) {
		return username == null ? null : (Map<String, Object>) map("users").get(username);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> byPhone(String phone) {
		for (Object user : map("users").values()) {
			if (!phone.isEmpty() && phone.equals(((Map<String, Object>) user).get("phone"))) return (Map<String, Object>) user;
		}
		return null;
	}

	private static void change(Map<String, Object> user, String field, Object value) {
		user.put(field, value);
		user.put("changed", (int) Instant.now().getEpochSecond());
	}

	private static String str(JsonObject in, String name) {
		return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/** The client's sign: URL-safe Base64 (no padding) of DES/ECB of the body's MD5 hex, key = first 8 bytes of the appKey. */
	private static String sign(String body) throws Exception {
		byte[] key = Arrays.copyOf(((String) S.get("appKey")).getBytes(StandardCharsets.UTF_8), 8);
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(des.doFinal(md5(body).getBytes(StandardCharsets.UTF_8)));
	}

	/** AES/ECB/PKCS5Padding with the MD5 bytes of the appKey; text in standard Base64. */
	private static String aes(String text, int mode) throws Exception {
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(((String) S.get("appKey")).getBytes(StandardCharsets.UTF_8)), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) return Base64.getEncoder().encodeToString(aes.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		return new String(aes.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}
}
