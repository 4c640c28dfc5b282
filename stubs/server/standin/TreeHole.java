package standin;

import static standin.StandInServer.need;
import static standin.StandInServer.single;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The back end's actions of the tree hole: posts, hugs and counsellors' hearts.
 */
class TreeHole {
	private final StandInServer server;
	/** The posts, oldest first: postId, userId, content, postTime, visibleType. */
	private final List<JsonObject> posts = new ArrayList<>();
	/** The hugs, oldest first: postId, userId. */
	private final List<JsonObject> hugs = new ArrayList<>();
	/** The counsellors' hearts, oldest first: postAnswerId, postId, userId (the poster's), counselorId, time, hasRead. */
	private final List<JsonObject> hearts = new ArrayList<>();

	TreeHole(StandInServer server) {
		this.server = server;
		server.on("doPost", this::doPost);
		// Everyone's posts of every visible type, which the app shows each its own way; its userId
		// "0" and onlyCounselorVisible "true" are the same on every call.
		server.on("getAllPostList", p -> page(posts, p));
		server.on("getAllAnsweredPostList", this::getAllAnsweredPostList);
		server.on("doHug", this::doHug);
		server.on("getPostHugUserList", this::getPostHugUserList);
		server.on("getAnswerPostCounselorList", this::getAnswerPostCounselorList);
		server.on("readPostAnswer", this::readPostAnswer);
		server.on("getHeartRemind", this::getHeartRemind);
		server.on("addAHeart", this::addAHeart);
	}

	private JsonElement doPost(Map<String, String> p) throws StandInServer.Refusal {
		JsonObject user = server.user(p.get("userId"));
		String visibleType = need(p, "visibleType");
		if (!visibleType.matches("[0-3]")) {
			throw new StandInServer.Refusal("可见类型不对");
		}
		JsonObject post = new JsonObject();
		post.addProperty("postId", server.nextId());
		post.add("userId", user.get("userId"));
		post.addProperty("content", need(p, "content"));
		post.addProperty("postTime", server.stamp());
		post.addProperty("visibleType", Integer.parseInt(visibleType));
		posts.add(post);
		return new JsonObject();
	}

	/** The user's own posts. */
	private JsonElement getAllAnsweredPostList(Map<String, String> p) throws StandInServer.Refusal {
		JsonElement userId = server.user(p.get("userId")).get("userId");
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject post : posts) {
			if (post.get("userId").equals(userId)) {
				mine.add(post);
			}
		}
		return page(mine, p);
	}

	/** A page of the posts as AuditPosts: newest first, older than lastEndTime, pageSize of them. */
	private JsonObject page(List<JsonObject> from, Map<String, String> p) throws StandInServer.Refusal {
		return StandInServer.page(from, "postTime", p, post -> {
			JsonObject author = server.users.get(post.get("userId").getAsLong());
			JsonObject item = single("post", full(post));
			item.add("nickName", author.get("nickName"));
			item.add("headImageUrl", author.get("headImgUrl"));
			return item;
		});
	}

	/** The post as the app reads it: its hearts and hugs as StringListResponse JSON text. */
	private JsonObject full(JsonObject post) {
		JsonArray counselors = new JsonArray();
		JsonArray counselorNames = new JsonArray();
		boolean unread = false;
		for (JsonObject heart : of(hearts, post)) {
			counselors.add(heart.get("counselorId").getAsString());
			counselorNames.add(server.counselors.get(heart.get("counselorId").getAsLong()).get("nickName"));
			unread |= !heart.get("hasRead").getAsBoolean();
		}
		JsonArray hugIds = new JsonArray();
		JsonArray hugNames = new JsonArray();
		for (JsonObject hug : of(hugs, post)) {
			hugIds.add(hug.get("userId").getAsString());
			hugNames.add(server.users.get(hug.get("userId").getAsLong()).get("nickName"));
		}
		JsonObject full = post.deepCopy();
		full.addProperty("heartCount", counselors.size());
		full.addProperty("counselors", single("stringList", counselors).toString());
		full.addProperty("counselorNames", single("stringList", counselorNames).toString());
		full.addProperty("hugIds", single("stringList", hugIds).toString());
		full.addProperty("hugNames", single("stringList", hugNames).toString());
		full.addProperty("hasUnread", unread);
		return full;
	}

	/** The records of the post, oldest first. */
	private static List<JsonObject> of(List<JsonObject> records, JsonObject post) {
		List<JsonObject> of = new ArrayList<>();
		for (JsonObject record : records) {
			if (record.get("postId").equals(post.get("postId"))) {
				of.add(record);
			}
		}
		return of;
	}

	private JsonObject post(String postId) throws StandInServer.Refusal {
		for (JsonObject post : posts) {
			if (post.get("postId").getAsString().equals(postId)) {
				return post;
			}
		}
		throw new StandInServer.Refusal("帖子不存在");
	}

	/** One hug a user and post; answers with the updated post. */
	private JsonElement doHug(Map<String, String> p) throws StandInServer.Refusal {
		JsonObject post = post(p.get("postId"));
		JsonElement userId = server.user(p.get("userId")).get("userId");
		for (JsonObject hug : of(hugs, post)) {
			if (hug.get("userId").equals(userId)) {
				throw new StandInServer.Refusal("您已经拥抱过这个帖子了");
			}
		}
		JsonObject hug = new JsonObject();
		hug.add("postId", post.get("postId"));
		hug.add("userId", userId);
		hugs.add(hug);
		return single("post", full(post));
	}

	private JsonElement getPostHugUserList(Map<String, String> p) throws StandInServer.Refusal {
		JsonArray list = new JsonArray();
		for (JsonObject hug : of(hugs, post(p.get("postId")))) {
			list.add(server.users.get(hug.get("userId").getAsLong()));
		}
		JsonObject reply = single("list", list);
		reply.addProperty("hasMore", false);
		return reply;
	}

	private JsonElement getAnswerPostCounselorList(Map<String, String> p) throws StandInServer.Refusal {
		JsonArray list = new JsonArray();
		for (JsonObject heart : of(hearts, post(p.get("postId")))) {
			JsonObject answer = new JsonObject();
			answer.add("postAnswerId", heart.get("postAnswerId"));
			answer.add("hasRead", heart.get("hasRead"));
			answer.add("selor", server.counselors.get(heart.get("counselorId").getAsLong()));
			list.add(answer);
		}
		return single("list", list);
	}

	/** Marks the heart read. The app sends the counsellor's id as userId; it is not needed. */
	private JsonElement readPostAnswer(Map<String, String> p) throws StandInServer.Refusal {
		String postAnswerId = need(p, "postAnswerId");
		for (JsonObject heart : hearts) {
			if (heart.get("postAnswerId").getAsString().equals(postAnswerId)) {
				heart.addProperty("hasRead", true);
				return new JsonObject();
			}
		}
		throw new StandInServer.Refusal("回应不存在");
	}

	/**
	 * The hearts on the user's posts that are newer than what the user last saw: those not read
	 * yet, with the newest heart's id and time (or the values sent, with no heart). The app saves
	 * lastTime and lastId as soon as a reply arrives, before the user has looked, so the count goes
	 * by what the user has read: the badge stays until readPostAnswer.
	 */
	private JsonElement getHeartRemind(Map<String, String> p) throws StandInServer.Refusal {
		JsonElement userId = server.user(p.get("userId")).get("userId");
		int count = 0;
		JsonObject newest = null;
		for (JsonObject heart : hearts) {
			if (heart.get("userId").equals(userId)) {
				newest = heart;
				count += heart.get("hasRead").getAsBoolean() ? 0 : 1;
			}
		}
		String lastTime = p.get("lastTime");
		JsonObject remind = new JsonObject();
		remind.addProperty("heartCount", count);
		remind.add("userId", userId);
		remind.addProperty("lastId", newest != null ? newest.get("postAnswerId").getAsLong()
				: p.containsKey("answeredId") ? Long.parseLong(p.get("answeredId")) : -1);
		remind.addProperty("lastTime", newest != null ? newest.get("time").getAsString()
				: lastTime == null ? "0000-00-00 00:00:00" : lastTime);
		return remind;
	}

	/**
	 * The counsellors' program's action, never sent by this app: a counsellor's heart on a post,
	 * recorded unread. Answers with the post's heart count.
	 */
	private JsonElement addAHeart(Map<String, String> p) throws StandInServer.Refusal {
		JsonObject post = post(p.get("postId"));
		String counselorId = need(p, "counselorId");
		if (!counselorId.matches("\\d+") || !server.counselors.containsKey(Long.parseLong(counselorId))) {
			throw new StandInServer.Refusal("咨询师不存在");
		}
		List<JsonObject> given = of(hearts, post);
		for (JsonObject heart : given) {
			if (heart.get("counselorId").getAsString().equals(counselorId)) {
				throw new StandInServer.Refusal("已经给过爱心了");
			}
		}
		JsonObject heart = new JsonObject();
		heart.addProperty("postAnswerId", server.nextId());
		heart.add("postId", post.get("postId"));
		heart.add("userId", post.get("userId"));
		heart.addProperty("counselorId", Long.parseLong(counselorId));
		heart.addProperty("time", server.stamp());
		heart.addProperty("hasRead", false);
		hearts.add(heart);
		JsonObject reply = new JsonObject();
		reply.addProperty("heartCount", given.size() + 1);
		return reply;
	}
}
