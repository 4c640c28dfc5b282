package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the app's back end: an HTTP server on 127.0.0.1 that serves
 * /zhixinhua/<action>.action as the app sends them (POST, a url-encoded body whatever its
 * Content-Type) and answers {"status":0,"msg":…,"data":…}; a refusal has status 1 and a message
 * the user can read. Its state lives in memory; the records other programs make (counsellors,
 * system messages) are loaded from stubs/server/data, read from the working directory.
 * The account actions are here; Counsellors, TreeHole, Messages and Money add the others.
 * Start: java standin.StandInServer <port>
 */
public class StandInServer {
	static final String TIME = "yyyy-MM-dd HH:mm:ss";
	static final long CODE_LIFE_MS = 2 * 60 * 1000;
	static final Gson GSON = new Gson();

	/** A refusal: the action answers with status 1 and this message. */
	public static class Refusal extends Exception {
		Refusal(String msg) {
			super(msg);
		}
	}

	/** An action of the back end, answering with the envelope's data. */
	public interface Action {
		JsonElement act(Map<String, String> params) throws Refusal;
	}

	private final HttpServer http;
	private final Random random = new Random();
	private final Map<String, Action> actions = new HashMap<>();
	private long nextUserId = 1;
	private long nextId = 1;
	private long lastStamp;
	final Map<Long, JsonObject> users = new LinkedHashMap<>();
	/** The counsellors, made by another program: loaded from stubs/server/data/counselors.json. */
	public final Map<Long, JsonObject> counselors = new LinkedHashMap<>();
	/** The users' deals: 0 提现, 1 收入, 2 充值, 3 消费, each with the balance after it. */
	final List<JsonObject> deals = new ArrayList<>();
	public final Map<String, JsonObject> calls = new LinkedHashMap<>();
	final Map<String, JsonObject> orders = new LinkedHashMap<>();
	private final Map<Long, String> passwords = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();

	public StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/zhixinhua/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		on("getSmsUserVerifyCode", this::getSmsUserVerifyCode);
		on("registerUser", this::registerUser);
		on("loginUser", this::loginUser);
		on("changeUserPassword", this::changeUserPassword);
		on("getUserDetail", p -> single("user", user(p.get("userId"))));
		on("updateUserItem", this::updateUserItem);
		for (JsonElement counselor : readData("counselors.json")) {
			counselors.put(counselor.getAsJsonObject().get("userId").getAsLong(), counselor.getAsJsonObject());
		}
		try (DirectoryStream<Path> pictures = Files.newDirectoryStream(Paths.get("stubs/server/data/pictures"))) {
			for (Path picture : pictures) {
				files.put(picture.getFileName().toString(), Files.readAllBytes(picture));
			}
		}
		new Counsellors(this);
		new TreeHole(this);
		new Messages(this);
		new Money(this);
	}

	public void on(String action, Action handler) {
		actions.put(action, handler);
	}

	/** A JSON array of the stand-in's data folder. */
	static JsonArray readData(String name) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data", name)),
				StandardCharsets.UTF_8)).getAsJsonArray();
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = new StandInServer(Integer.parseInt(args[0]));
		server.start();
		System.out.println("stand-in back end on http://127.0.0.1:" + server.port() + "/zhixinhua/");
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The last text message sent to this phone, as the SMS gateway would deliver it. */
	public synchronized String lastSms(String phone) {
		return sms.get(phone);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] body = readAll(exchange.getRequestBody());
			if (name.equals("getFile.action")) {
				byte[] file;
				synchronized (this) {
					file = files.get(query(exchange).get("file"));
				}
				String range = exchange.getRequestHeaders().getFirst("Range");
				if (file != null && range != null) {
					// "bytes=from-to", both ends included, as a downloader asks for one part
					String[] ends = range.substring("bytes=".length()).split("-");
					int from = Integer.parseInt(ends[0]);
					int to = ends.length > 1 ? Math.min(Integer.parseInt(ends[1]), file.length - 1) : file.length - 1;
					exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
					send(exchange, 206, java.util.Arrays.copyOfRange(file, from, to + 1));
				} else {
					send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
				}
			} else if (name.equals("UploadFileServlet")) {
				send(exchange, 200, envelope(0, "", upload(exchange, body)));
			} else if (name.endsWith(".action")) {
				Map<String, String> params = form(new String(body, StandardCharsets.UTF_8));
				JsonObject reply;
				try {
					reply = envelope(0, "", dispatch(name.substring(0, name.length() - 7), params));
				} catch (Refusal r) {
					reply = envelope(1, r.getMessage(), null);
				}
				send(exchange, 200, reply);
			} else {
				send(exchange, 404, new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	synchronized JsonElement dispatch(String action, Map<String, String> p) throws Refusal {
		Action handler = actions.get(action);
		if (handler == null) {
			throw new Refusal("不支持的操作：" + action);
		}
		return handler.act(p);
	}

	// ---- accounts

	private JsonElement getSmsUserVerifyCode(Map<String, String> p) throws Refusal {
		String phone = need(p, "phone");
		String mode = need(p, "mode");
		boolean registered = byPhone(phone) != null;
		if (mode.equals("21421") && registered) {
			throw new Refusal("该手机号已注册");
		}
		if (mode.equals("21422") && !registered) {
			throw new Refusal("该手机号还没有注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "/" + mode, new String[] { code, "" + (System.currentTimeMillis() + CODE_LIFE_MS) });
		String text = "【知心话】您的验证码是" + code + "，2分钟内有效。";
		sms.put(phone, text);
		System.out.println("SMS to " + phone + ": " + text);
		return new JsonObject();
	}

	private void checkCode(String phone, String mode, String code) throws Refusal {
		String[] kept = codes.get(phone + "/" + mode);
		if (kept == null || Long.parseLong(kept[1]) < System.currentTimeMillis() || !kept[0].equals(code)) {
			throw new Refusal("验证码错误或已过期");
		}
		codes.remove(phone + "/" + mode);
	}

	private JsonElement registerUser(Map<String, String> p) throws Refusal {
		String phone = need(p, "phone");
		if (byPhone(phone) != null) {
			throw new Refusal("该手机号已注册");
		}
		checkCode(phone, "21421", need(p, "smsVerifyCode"));
		long id = nextUserId++;
		JsonObject user = new JsonObject();
		user.addProperty("userId", id);
		user.addProperty("userName", phone);
		user.addProperty("nickName", need(p, "nickName"));
		user.addProperty("sex", 2);
		user.addProperty("balance", 6.0);
		user.addProperty("callMinutes", 0);
		user.addProperty("registerTime", now());
		users.put(id, user);
		passwords.put(id, need(p, "password"));
		return single("user", user);
	}

	private JsonElement loginUser(Map<String, String> p) throws Refusal {
		String phone = need(p, "phone");
		JsonObject user = byPhone(phone);
		if (user == null && phone.matches("\\d{7}")) {
			user = users.get(Long.parseLong(phone) - 1000000);
		}
		if (user == null || !passwords.get(user.get("userId").getAsLong()).equals(p.get("password"))) {
			throw new Refusal("用户名或密码错误");
		}
		user.addProperty("loginTime", now());
		return single("user", user);
	}

	private JsonElement changeUserPassword(Map<String, String> p) throws Refusal {
		String phone = need(p, "phone");
		JsonObject user = byPhone(phone);
		if (user == null) {
			throw new Refusal("该手机号还没有注册");
		}
		checkCode(phone, "21422", need(p, "smsVerifyCode"));
		if ("true".equals(p.get("isPayPassword"))) {
			user.addProperty("payPassword", need(p, "password"));
		} else {
			passwords.put(user.get("userId").getAsLong(), need(p, "password"));
		}
		return new JsonObject();
	}

	private JsonElement updateUserItem(Map<String, String> p) throws Refusal {
		JsonObject user = user(p.get("userId"));
		String key = need(p, "key");
		String value = need(p, "value");
		switch (key) {
		case "sex":
			user.addProperty("sex", Integer.parseInt(value));
			break;
		case "birthday":
			user.addProperty("birthDay", value);
			break;
		case "nickName":
		case "selfIntroduction":
		case "headImgUrl":
		case "payPassword":
		case "bankInfo":
		case "location":
			user.addProperty(key, value);
			break;
		default:
			throw new Refusal("不能修改" + key);
		}
		return new JsonObject();
	}

	JsonObject user(String userId) throws Refusal {
		JsonObject user = userId == null || !userId.matches("\\d+") ? null : users.get(Long.parseLong(userId));
		if (user == null) {
			throw new Refusal("用户不存在");
		}
		return user;
	}

	private JsonObject byPhone(String phone) {
		for (JsonObject user : users.values()) {
			if (user.get("userName").getAsString().equals(phone)) {
				return user;
			}
		}
		return null;
	}

	// ---- files

	/** Keeps the first file of a multipart upload under its file name, and returns that name. */
	private synchronized String upload(HttpExchange exchange, byte[] body) {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
				.getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary, 0) + boundary.length;
		int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
		int end = indexOf(body, ("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1))
				.getBytes(StandardCharsets.ISO_8859_1), headersEnd);
		String name = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
		files.put(name, java.util.Arrays.copyOfRange(body, headersEnd + 4, end));
		return name;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		throw new IllegalArgumentException("malformed multipart body");
	}

	// ---- helpers

	static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	/**
	 * The time of a new record that lists page by: now, or a second after the last one given, so
	 * that no two records share the cursor a page ends on.
	 */
	String stamp() {
		lastStamp = Math.max(System.currentTimeMillis() / 1000 * 1000, lastStamp + 1000);
		return new SimpleDateFormat(TIME).format(new Date(lastStamp));
	}

	/** Lists a deal of the user at this time, with the balance after it and the record behind it. */
	void addDeal(JsonObject user, int type, double value, String time, String detailId) {
		JsonObject deal = new JsonObject();
		deal.addProperty("dealId", nextId());
		deal.add("userId", user.get("userId"));
		deal.addProperty("type", type);
		deal.addProperty("time", time);
		deal.addProperty("value", value);
		deal.add("balance", user.get("balance"));
		deal.addProperty("detailId", detailId);
		deals.add(deal);
	}

	long nextId() {
		return nextId++;
	}

	static String need(Map<String, String> p, String key) throws Refusal {
		String value = p.get(key);
		if (value == null || value.length() == 0) {
			throw new Refusal("缺少参数" + key);
		}
		return value;
	}

	/**
	 * A page of a list, newest first: the records strictly older than the cursor lastEndTime (none
	 * or empty: from the newest), pageSize of them from the page-th (1-based; none: the first),
	 * each as item makes it, with hasMore and the time of the last one, lastTime. timeKey names
	 * the records' time.
	 */
	static JsonObject page(List<JsonObject> records, String timeKey, Map<String, String> p,
			Function<JsonObject, JsonElement> item) throws Refusal {
		String before = p.get("lastEndTime");
		int size = Integer.parseInt(need(p, "pageSize"));
		int skip = p.containsKey("page") ? (Integer.parseInt(p.get("page")) - 1) * size : 0;
		List<JsonObject> older = new ArrayList<>();
		for (JsonObject record : records) {
			if (before == null || before.isEmpty() || record.get(timeKey).getAsString().compareTo(before) < 0) {
				older.add(record);
			}
		}
		older.sort((a, b) -> b.get(timeKey).getAsString().compareTo(a.get(timeKey).getAsString()));
		JsonArray list = new JsonArray();
		for (JsonObject record : older.subList(Math.min(skip, older.size()), Math.min(skip + size, older.size()))) {
			list.add(item.apply(record));
			before = record.get(timeKey).getAsString();
		}
		JsonObject page = single("list", list);
		page.addProperty("hasMore", older.size() > skip + size);
		page.addProperty("lastTime", before);
		return page;
	}

	static JsonObject single(String key, JsonElement value) {
		JsonObject data = new JsonObject();
		data.add(key, value);
		return data;
	}

	private static JsonObject envelope(int status, String msg, Object data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", status);
		reply.addProperty("msg", msg);
		reply.add("data", GSON.toJsonTree(data));
		return reply;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> params = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		String q = exchange.getRequestURI().getRawQuery();
		return form(q == null ? "" : q);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, JsonObject reply) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, code, reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
