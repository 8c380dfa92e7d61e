// Stand-in for the company's server: the lists the app downloads (shops, products, RIS questions and answers, promotions, overviews).
package stubserver;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/** Lists follow the signed-in user's shops and divisions; an anonymous request sees everything. */
class DownloadHandlers {

	static void register(StubServer server) {
		final DataStore store = server.store;
		server.route("/shoplist.ashx", r -> shops(store, r));
		server.route("/ProductList.ashx", r -> products(store, r));
		server.route("/RISQuestion.ashx", r -> Reply.json(questions(store, r.user)));
		server.route("/RISAnswer.ashx", r -> answers(store, r));
		server.route("/ShopPromotion.ashx", r -> promotions(store));
		server.route("/shopoverview.ashx", r -> overviews(store, r));
	}

	/** region_Id (-1 or absent = all): one row per shop of the user and division the shop carries. */
	static Reply shops(DataStore store, Request r) throws Exception {
		int regionId = r.intParam("region_Id", -1);
		Set<Integer> divisions = store.divisionsOf(r.user);
		JSONArray reply = new JSONArray();
		for (JSONObject shop : store.shopsOf(r.user)) {
			if (regionId != -1 && shop.getInt("region_Id") != regionId)
				continue;
			JSONObject region = store.find("regions", "region_Id", shop.get("region_Id"));
			JSONObject visits = shop.getJSONObject("categories");
			for (int cateId : divisions) {
				if (!visits.has(String.valueOf(cateId)))
					continue;
				JSONObject row = DataStore.pick(shop, "channel_name", "shop_Id", "shop_short_name", "shop_code", "shop_address", "region_Id",
						"location_name", "district_name", "shop_contact", "shop_contact_mobile", "shop_latitude", "shop_longitude");
				row.put("region_name", region == null ? "" : region.getString("region_name"));
				row.put("cate_id", cateId);
				row.put("visit_type", visits.getString(String.valueOf(cateId)));
				reply.put(row);
			}
		}
		return Reply.json(reply);
	}

	/** The products of the user's divisions, attributes spread over attribute_1..attribute_9. */
	static Reply products(DataStore store, Request r) throws Exception {
		Set<Integer> divisions = store.divisionsOf(r.user);
		JSONArray reply = new JSONArray();
		for (JSONObject product : store.rows("products")) {
			if (!divisions.contains(product.getInt("cate_Id")))
				continue;
			JSONObject row = DataStore.pick(product, "product_Id", "cate_Id", "cate_type_Id", "branch_Id", "product_models", "product_desc",
					"product_order", "product_status");
			JSONArray attributes = product.optJSONArray("attributes");
			for (int i = 0; i < 9; i++)
				row.put("attribute_" + (i + 1), attributes != null && i < attributes.length() ? attributes.getString(i) : "");
			reply.put(row);
		}
		return Reply.json(reply);
	}

	/** The RIS and Display questions of the user's divisions. */
	static JSONArray questions(DataStore store, JSONObject user) throws Exception {
		Set<Integer> divisions = store.divisionsOf(user);
		JSONArray reply = new JSONArray();
		for (JSONObject question : store.rows("questions")) {
			if (divisions.contains(question.getInt("cate_Id")))
				reply.put(DataStore.pick(question, "question_Id", "question_name", "question_description", "cate_Id", "cate_type", "date_begin",
						"listorder", "type"));
		}
		return reply;
	}

	/** The answers of those questions, each with its question's name. */
	static Reply answers(DataStore store, Request r) throws Exception {
		JSONArray questions = questions(store, r.user);
		Map<Integer, String> names = new HashMap<Integer, String>();
		for (int i = 0; i < questions.length(); i++)
			names.put(questions.getJSONObject(i).getInt("question_Id"), questions.getJSONObject(i).getString("question_name"));
		JSONArray reply = new JSONArray();
		for (JSONObject answer : store.rows("answers")) {
			int questionId = answer.getInt("question_Id");
			if (!names.containsKey(questionId))
				continue;
			JSONObject row = DataStore.pick(answer, "answer_Id", "answer_name", "answer_description", "answer_value", "question_Id", "order_ans");
			row.put("question_name", names.get(questionId));
			reply.put(row);
		}
		return Reply.json(reply);
	}

	/** Every promotion; promotion_from/promotion_to as yyyyMMdd numbers, status a boolean. */
	static Reply promotions(DataStore store) throws Exception {
		JSONArray reply = new JSONArray();
		for (JSONObject p : store.rows("promotions"))
			reply.put(DataStore.pick(p, "promotion_id", "promotion_name", "promotion_type", "promotion_createddate", "promotion_createdby",
					"promotion_from", "promotion_to", "status"));
		return Reply.json(reply);
	}

	/**
	 * Overview rows (1 display, 2 issue, 3 promotion) of the user's shops and divisions, filtered
	 * by overtype, cate_id and region_Id when above 0, and by the filter dialog's period: word
	 * Daily, Weekly (seven days) or Monthly from day/month/year.
	 */
	static Reply overviews(DataStore store, Request r) throws Exception {
		int overType = r.intParam("overtype", 0);
		int cateId = r.intParam("cate_id", 0);
		int regionId = r.intParam("region_Id", 0);
		LocalDate from = null, to = null;
		if (r.intParam("year", 0) > 0) {
			from = LocalDate.of(r.intParam("year", 0), r.intParam("month", 1), r.intParam("day", 1));
			String word = String.valueOf(r.param("word"));
			to = word.equalsIgnoreCase("Daily") ? from.plusDays(1) : word.equalsIgnoreCase("Weekly") ? from.plusDays(7) : from.plusMonths(1);
		}
		Set<Integer> divisions = store.divisionsOf(r.user);
		Map<Integer, JSONObject> shops = new HashMap<Integer, JSONObject>();
		for (JSONObject shop : store.shopsOf(r.user))
			shops.put(shop.getInt("shop_Id"), shop);
		JSONArray reply = new JSONArray();
		for (JSONObject o : store.rows("overviews")) {
			JSONObject shop = shops.get(o.getInt("shop_Id"));
			LocalDate day = LocalDate.parse(o.getString("over_transaction"), DataStore.DAY);
			if (shop == null || !divisions.contains(o.getInt("cate_Id")) || (overType > 0 && o.getInt("over_type") != overType)
					|| (cateId > 0 && o.getInt("cate_Id") != cateId) || (regionId > 0 && shop.getInt("region_Id") != regionId)
					|| (from != null && (day.isBefore(from) || !day.isBefore(to))))
				continue;
			reply.put(DataStore.pick(o, "shop_overview_id", "user_id", "shop_Id", "shop_name", "cate_Id", "over_type", "over_shopcode", "note",
					"over_transaction", "over_cycle", "over_image", "promotion_id"));
		}
		return Reply.json(reply);
	}
}
