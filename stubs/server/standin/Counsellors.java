package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The back end's actions of the experts tab: counsellors, follows and paid calls. endCall stands
 * for the telephone bridge's report that a call ended; the app never sends it.
 */
class Counsellors {
	private final StandInServer server;
	/** The follows: userId, counselorId, isCounselorCare and the time, oldest first. */
	private final List<JsonObject> cares = new ArrayList<>();

	Counsellors(StandInServer server) {
		this.server = server;
		server.on("getContactList", this::getContactList);
		server.on("getUserCareList", this::getUserCareList);
		server.on("searchCounselors", this::searchCounselors);
		server.on("findCare", p -> StandInServer.single("bool", new JsonPrimitive(care(p) != null)));
		server.on("addCare", this::addCare);
		server.on("removeCare", p -> {
			cares.remove(care(p));
			return new JsonObject();
		});
		server.on("getCounselorDeatil", p -> StandInServer.single("counselor", counselor(p.get("userId"))));
		server.on("makeCall", this::makeCall);
		server.on("getCallDetail", p -> StandInServer.single("call", call(p.get("callId"))));
		server.on("endCall", this::endCall);
	}

	private JsonElement getContactList(Map<String, String> p) throws StandInServer.Refusal {
		String type = StandInServer.need(p, "type");
		JsonArray list = new JsonArray();
		for (JsonObject c : server.counselors.values()) {
			if (c.get("type").getAsString().equals(type)) {
				list.add(c);
			}
		}
		JsonObject data = new JsonObject();
		data.addProperty("hasMore", false);
		data.add("list", list);
		return data;
	}

	/** The counsellors the user follows, newest follow first, older than the cursor. */
	private JsonElement getUserCareList(Map<String, String> p) throws StandInServer.Refusal {
		String userId = server.user(p.get("userId")).get("userId").getAsString();
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject care : cares) {
			if (care.get("userId").getAsString().equals(userId)) {
				mine.add(care);
			}
		}
		return StandInServer.page(mine, "time", p, care -> server.counselors.get(care.get("counselorId").getAsLong()));
	}

	/** Each filter that is sent: ID (userId or its display number), skill, sex, city, price, in service now. */
	private JsonElement searchCounselors(Map<String, String> p) {
		String id = p.get("userId");
		String question = p.get("questionType");
		String min = p.get("minPrice");
		String max = p.get("maxPrice");
		JsonArray list = new JsonArray();
		for (JsonObject c : server.counselors.values()) {
			long userId = c.get("userId").getAsLong();
			double price = c.get("price").getAsDouble();
			if ((id == null || id.equals("" + userId) || id.equals("" + (1000000 + userId)))
					&& (question == null || c.get("skills").getAsString().contains(question))
					&& (p.get("sex") == null || p.get("sex").equals(c.get("sex").getAsString()))
					&& (p.get("location") == null || p.get("location").equals(c.get("location").getAsString()))
					&& (min == null || price >= Double.parseDouble(min))
					&& (max == null || price <= Double.parseDouble(max))
					&& (!"true".equals(p.get("isPresence")) || inService(c))) {
				list.add(c);
			}
		}
		return StandInServer.single("list", list);
	}

	private JsonElement addCare(Map<String, String> p) throws StandInServer.Refusal {
		if (care(p) == null) {
			JsonObject care = new JsonObject();
			care.addProperty("userId", p.get("userId"));
			care.addProperty("counselorId", p.get("counselorId"));
			care.addProperty("isCounselorCare", "true".equals(p.get("isCounselorCare")));
			care.addProperty("time", server.stamp());
			cares.add(care);
		}
		return new JsonObject();
	}

	/** The follow that these parameters name, or null; refuses an unknown user or counsellor. */
	private JsonObject care(Map<String, String> p) throws StandInServer.Refusal {
		server.user(p.get("userId"));
		counselor(p.get("counselorId"));
		boolean byCounselor = "true".equals(p.get("isCounselorCare"));
		for (JsonObject care : cares) {
			if (care.get("userId").getAsString().equals(p.get("userId"))
					&& care.get("counselorId").getAsString().equals(p.get("counselorId"))
					&& care.get("isCounselorCare").getAsBoolean() == byCounselor) {
				return care;
			}
		}
		return null;
	}

	/** Checks the user, the counsellor's hours and that the balance covers a minute; records the call. */
	private JsonElement makeCall(Map<String, String> p) throws StandInServer.Refusal {
		JsonObject user = server.user(p.get("userId"));
		JsonObject counselor = counselor(p.get("counselorId"));
		if (!inService(counselor)) {
			throw new StandInServer.Refusal("对不起，您拨打的专家不在线！");
		}
		if (user.get("balance").getAsDouble() < counselor.get("price").getAsDouble()) {
			throw new StandInServer.Refusal("对不起，您的账户余额不足！");
		}
		String callId = "" + server.nextId();
		JsonObject call = new JsonObject();
		call.addProperty("callId", callId);
		call.addProperty("userId", user.get("userId").getAsLong());
		call.addProperty("receiverId", counselor.get("userId").getAsLong());
		call.addProperty("toInstitudeId", p.get("toInstitudeId"));
		call.addProperty("callLong", 0);
		call.addProperty("transferMoney", 0.0);
		server.calls.put(callId, call);
		System.out.println("Call " + callId + " to counsellor " + counselor.get("userId") + "; the bridge ends it with "
				+ "endCall.action, callId=" + callId + "&minutes=<minutes talked>");
		return StandInServer.single("callId", new JsonPrimitive(callId));
	}

	/**
	 * The telephone bridge's report that a call ended after this many minutes (not sent by the
	 * app): charges minutes × price, records the type-3 deal and adds the minutes to both counts.
	 */
	private JsonElement endCall(Map<String, String> p) throws StandInServer.Refusal {
		JsonObject call = call(p.get("callId"));
		if (call.has("endTime")) {
			throw new StandInServer.Refusal("通话已结束");
		}
		int minutes = Integer.parseInt(StandInServer.need(p, "minutes"));
		JsonObject user = server.users.get(call.get("userId").getAsLong());
		JsonObject counselor = server.counselors.get(call.get("receiverId").getAsLong());
		double money = Math.round(minutes * counselor.get("price").getAsDouble() * 100) / 100.0;
		double balance = Math.round((user.get("balance").getAsDouble() - money) * 100) / 100.0;
		user.addProperty("balance", balance);
		call.addProperty("callLong", minutes);
		call.addProperty("transferMoney", money);
		call.addProperty("endTime", StandInServer.now());
		for (JsonObject who : new JsonObject[] { user, counselor }) {
			who.addProperty("callMinutes", who.get("callMinutes").getAsInt() + minutes);
		}
		if (minutes > 0) {
			server.addDeal(user, 3, money, server.stamp(), call.get("callId").getAsString());
		}
		return StandInServer.single("call", call);
	}

	/** Open, and all day (or 00:00–23:59) or now within the hours, as the app's screens judge it. */
	private static boolean inService(JsonObject c) {
		String start = c.get("serviceStartTime").getAsString();
		String end = c.get("serviceEndTime").getAsString();
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		boolean within = start.compareTo(end) <= 0 ? start.compareTo(now) <= 0 && now.compareTo(end) <= 0
				: now.compareTo(start) >= 0 || now.compareTo(end) <= 0;
		return c.get("isOpenService").getAsBoolean() && (c.get("isAllDay").getAsBoolean() || within);
	}

	private JsonObject counselor(String userId) throws StandInServer.Refusal {
		JsonObject c = userId == null || !userId.matches("\\d+") ? null : server.counselors.get(Long.parseLong(userId));
		if (c == null) {
			throw new StandInServer.Refusal("专家不存在");
		}
		return c;
	}

	private JsonObject call(String callId) throws StandInServer.Refusal {
		JsonObject call = callId == null ? null : server.calls.get(callId);
		if (call == null) {
			throw new StandInServer.Refusal("通话不存在");
		}
		return call;
	}
}
