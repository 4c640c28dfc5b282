package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The back end's money actions: recharge orders, refunds and the account ledger.
 */
class Money {
	private final StandInServer server;
	/** Refund applications, waiting for the operator's review (another program). */
	private final List<JsonObject> applications = new ArrayList<>();

	Money(StandInServer server) {
		this.server = server;
		server.on("withDrawOrDrawback", this::withDrawOrDrawback);
		server.on("createOrder", this::createOrder);
		server.on("payNotify", this::payNotify);
		server.on("getDealList", this::getDealList);
		server.on("getDealDetail", this::getDealDetail);
	}

	/** Records a refund application; the money moves only when the operator grants it. */
	private JsonElement withDrawOrDrawback(Map<String, String> p) throws StandInServer.Refusal {
		JsonObject user = server.user(p.get("userId"));
		if (!user.has("payPassword") || !user.get("payPassword").getAsString().equals(p.get("password"))) {
			throw new StandInServer.Refusal("退款密码错误");
		}
		double fee = Double.parseDouble(StandInServer.need(p, "fee"));
		if (fee <= 0 || fee > user.get("balance").getAsDouble()) {
			throw new StandInServer.Refusal("退款金额须大于0且不超过账户余额");
		}
		JsonObject application = new JsonObject();
		application.addProperty("userId", user.get("userId").getAsLong());
		application.addProperty("fee", fee);
		application.addProperty("bankInfo", StandInServer.need(p, "bankInfo"));
		application.addProperty("time", StandInServer.now());
		applications.add(application);
		return new JsonObject();
	}

	/** Records the order unpaid and answers the order text the app hands to Alipay. */
	private JsonElement createOrder(Map<String, String> p) throws StandInServer.Refusal {
		JsonObject user = server.user(p.get("userId"));
		String orderId = StandInServer.need(p, "orderId");
		double fee = Double.parseDouble(StandInServer.need(p, "totalFee"));
		if (server.orders.containsKey(orderId) || fee <= 0) {
			throw new StandInServer.Refusal("订单无效");
		}
		JsonObject order = new JsonObject();
		order.addProperty("orderId", orderId);
		order.addProperty("userId", user.get("userId").getAsLong());
		order.addProperty("totalFee", fee);
		server.orders.put(orderId, order);
		System.out.println("order " + orderId + " of " + fee + " for user " + user.get("userId") + ", unpaid");
		return new JsonPrimitive("out_trade_no=\"" + orderId + "\"&subject=\"充值\"&total_fee=\""
				+ String.format(Locale.US, "%.2f", fee) + "\"");
	}

	/**
	 * The payment provider's report that an order was paid (the app never sends it): marks the
	 * order paid and credits the user's balance with a recharge deal; a repeated report changes
	 * nothing.
	 */
	private JsonElement payNotify(Map<String, String> p) throws StandInServer.Refusal {
		JsonObject order = server.orders.get(StandInServer.need(p, "orderId"));
		if (order == null) {
			throw new StandInServer.Refusal("订单不存在");
		}
		if (!order.has("confirmTime")) {
			JsonObject user = server.user(order.get("userId").getAsString());
			double fee = order.get("totalFee").getAsDouble();
			double balance = Math.round((user.get("balance").getAsDouble() + fee) * 100) / 100.0;
			user.addProperty("balance", balance);
			String time = server.stamp();
			order.addProperty("aliPayNumber", StandInServer.need(p, "aliPayNumber"));
			order.addProperty("buyerEmail", StandInServer.need(p, "buyerEmail"));
			order.addProperty("confirmTime", time);
			server.addDeal(user, 2, fee, time, order.get("orderId").getAsString());
		}
		return new JsonObject();
	}

	/** The user's deals, all (type -1) or of one type, newest first, older than the cursor. */
	private JsonElement getDealList(Map<String, String> p) throws StandInServer.Refusal {
		long userId = server.user(p.get("userId")).get("userId").getAsLong();
		String type = p.get("type");
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject deal : server.deals) {
			if (deal.get("userId").getAsLong() == userId
					&& (type == null || type.equals("-1") || type.equals(deal.get("type").getAsString()))) {
				found.add(deal);
			}
		}
		return StandInServer.page(found, "time", p, deal -> deal);
	}

	/** The call (types 1 and 3) or the order (type 2) behind a deal, bare. */
	private JsonElement getDealDetail(Map<String, String> p) throws StandInServer.Refusal {
		String id = StandInServer.need(p, "id");
		for (JsonObject deal : server.deals) {
			if (deal.get("dealId").getAsString().equals(id)) {
				String detailId = deal.get("detailId").getAsString();
				JsonObject detail = deal.get("type").getAsInt() == 2 ? server.orders.get(detailId)
						: server.calls.get(detailId);
				if (detail != null) {
					return detail;
				}
			}
		}
		throw new StandInServer.Refusal("交易不存在");
	}
}
