package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The back end's system messages for users, written by the operator (another program): loaded
 * from stubs/server/data/announcements.json, each for the users of its userType.
 */
class Messages {
	private final StandInServer server;
	private final List<JsonObject> announcements = new ArrayList<>();

	Messages(StandInServer server) throws IOException {
		this.server = server;
		for (JsonElement announcement : StandInServer.readData("announcements.json")) {
			announcements.add(announcement.getAsJsonObject());
		}
		// newest first
		announcements.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
		server.on("getNewAnnouncementCount", this::getNewAnnouncementCount);
		server.on("getAnnouncementList", this::getAnnouncementList);
	}

	/** The user's messages, newest first. */
	private List<JsonObject> of(Map<String, String> p) throws StandInServer.Refusal {
		server.user(p.get("userId"));
		String userType = StandInServer.need(p, "userType");
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject announcement : announcements) {
			if (announcement.get("userType").getAsString().equals(userType)) {
				mine.add(announcement);
			}
		}
		return mine;
	}

	/**
	 * All of the user's messages, and those newer than the last one seen (lastTime, then lastId);
	 * "0000-00-00 00:00:00" and "-1" are the app's values for none seen yet.
	 */
	private JsonElement getNewAnnouncementCount(Map<String, String> p) throws StandInServer.Refusal {
		List<JsonObject> mine = of(p);
		String lastTime = p.containsKey("lastTime") ? p.get("lastTime") : "";
		String lastId = p.containsKey("lastId") && p.get("lastId").matches("-?\\d+") ? p.get("lastId") : "-1";
		long newCount = 0;
		for (JsonObject announcement : mine) {
			int order = announcement.get("time").getAsString().compareTo(lastTime);
			if (order > 0 || order == 0 && announcement.get("id").getAsLong() > Long.parseLong(lastId)) {
				newCount++;
			}
		}
		JsonObject counts = new JsonObject();
		counts.addProperty("totalCount", mine.size());
		counts.addProperty("newCount", newCount);
		return counts;
	}

	/** A page of the user's messages older than lastEndTime (empty: from the newest). */
	private JsonElement getAnnouncementList(Map<String, String> p) throws StandInServer.Refusal {
		return StandInServer.page(of(p), "time", p, announcement -> announcement);
	}
}
