// Stand-in for the company's server: the Retail Index Survey results the app searches (shops, questions and answers of a day).
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Answers from the table "ris_results", one row per answer given at a shop on a day: shop_Id,
 * shop_code, cate_Id, question_Id, answer_Id, value, data_check (the day, "yyyy-MM-dd" as the app
 * sends it; "d/M/yyyy" is read too), type ("RIS" or "Display") and user (the user_id who answered).
 * The seed's rows carry "days" (offset from the server's start) instead of data_check. The upload
 * endpoint /RISResult.ashx (another handler class) adds the rows the app uploads to the same
 * table, so both are searched alike.
 */
class SurveyHandlers {
	static final String RESULTS = "ris_results";
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("d/M/yyyy");

	static void register(StubServer server) {
		final DataStore store = server.store;
		server.route("/ShopListRIS.ashx", r -> shops(store, r));
		server.route("/RISQuestionServices.ashx", r -> questions(store, r));
		server.route("/RISAnswerServices.ashx", r -> answers(store, r));
	}

	/** The rows of ris_results; a seed row gets its data_check from its days on first read. */
	static List<JSONObject> results(DataStore store) throws JSONException {
		List<JSONObject> rows = store.rows(RESULTS);
		synchronized (store) {
			for (JSONObject row : rows) {
				if (row.has("days") && !row.has("data_check"))
					row.put("data_check", LocalDate.now().plusDays(row.getInt("days")).format(ISO));
			}
		}
		return rows;
	}

	/** A day written either way; null when it can't be read. */
	static LocalDate day(String text) {
		if (text == null)
			return null;
		for (DateTimeFormatter f : new DateTimeFormatter[] { ISO, SLASHED }) {
			try {
				return LocalDate.parse(text.trim(), f);
			} catch (Exception e) {
				// the other form
			}
		}
		return null;
	}

	/** The signed-in user's shops by shop_Id (every shop when anonymous). */
	static Map<Integer, JSONObject> shopsById(DataStore store, JSONObject user) throws Exception {
		Map<Integer, JSONObject> shops = new HashMap<Integer, JSONObject>();
		for (JSONObject shop : store.shopsOf(user))
			shops.put(shop.getInt("shop_Id"), shop);
		return shops;
	}

	/**
	 * KEY_FUNCTION=RISREPORT, from_date, to_date (days, both included), cate_Id, type, and region_Id
	 * and shop_code when given: one row per shop of the user and day with such results, as
	 * shop_Id (text), shop_code, shop_short_name, date_check.
	 */
	static Reply shops(DataStore store, Request r) throws Exception {
		if (!"RISREPORT".equalsIgnoreCase(r.param("KEY_FUNCTION")))
			return Reply.error(400, "Unknown KEY_FUNCTION");
		LocalDate from = day(r.param("from_date")), to = day(r.param("to_date"));
		if (from == null || to == null)
			return Reply.json(new JSONArray());
		int cateId = r.intParam("cate_Id", 0);
		int regionId = r.intParam("region_Id", 0);
		String shopCode = r.param("shop_code") == null ? "" : r.param("shop_code").trim();
		String type = r.param("type") == null ? "RIS" : r.param("type");
		Map<Integer, JSONObject> shops = shopsById(store, r.user);
		Map<String, JSONObject> found = new LinkedHashMap<String, JSONObject>();
		for (JSONObject row : results(store)) {
			JSONObject shop = shops.get(row.getInt("shop_Id"));
			LocalDate day = day(row.optString("data_check"));
			if (shop == null || day == null || day.isBefore(from) || day.isAfter(to) || row.getInt("cate_Id") != cateId
					|| !type.equalsIgnoreCase(row.optString("type")) || (regionId > 0 && shop.getInt("region_Id") != regionId)
					|| (!shopCode.isEmpty() && !shopCode.equalsIgnoreCase(shop.getString("shop_code"))))
				continue;
			String key = shop.getInt("shop_Id") + "|" + day;
			if (found.containsKey(key))
				continue;
			JSONObject out = new JSONObject();
			out.put("shop_Id", String.valueOf(shop.getInt("shop_Id")));
			out.put("shop_code", shop.getString("shop_code"));
			out.put("shop_short_name", shop.getString("shop_short_name"));
			out.put("date_check", row.getString("data_check"));
			found.put(key, out);
		}
		return Reply.json(new JSONArray(found.values()));
	}

	/** KEY_FUNCTION=RISQUESTION, cate_Id, type: that division's questions of that type (question_Id as text). */
	static Reply questions(DataStore store, Request r) throws Exception {
		if (!"RISQUESTION".equalsIgnoreCase(r.param("KEY_FUNCTION")))
			return Reply.error(400, "Unknown KEY_FUNCTION");
		int cateId = r.intParam("cate_Id", 0);
		JSONArray reply = new JSONArray();
		if (!store.divisionsOf(r.user).contains(cateId))
			return Reply.json(reply);
		for (JSONObject q : store.rows("questions")) {
			if (q.getInt("cate_Id") != cateId || !q.getString("type").equalsIgnoreCase(String.valueOf(r.param("type"))))
				continue;
			JSONObject out = DataStore.pick(q, "question_name", "question_description");
			out.put("question_Id", String.valueOf(q.getInt("question_Id")));
			reply.put(out);
		}
		return Reply.json(reply);
	}

	/**
	 * KEY_FUNCTION=RISANSWER, date_check, question_Id, shop_Id: the answers given to that question
	 * at that shop (one of the user's) that day, the latest value per answer, as answer_Id and
	 * answer_value (text), answer_name, answer_description.
	 */
	static Reply answers(DataStore store, Request r) throws Exception {
		if (!"RISANSWER".equalsIgnoreCase(r.param("KEY_FUNCTION")))
			return Reply.error(400, "Unknown KEY_FUNCTION");
		int questionId = r.intParam("question_Id", 0);
		int shopId = r.intParam("shop_Id", 0);
		LocalDate date = day(r.param("date_check"));
		Map<Integer, Integer> values = new LinkedHashMap<Integer, Integer>();
		if (date != null && shopsById(store, r.user).containsKey(shopId)) {
			for (JSONObject row : results(store)) {
				if (row.getInt("shop_Id") == shopId && row.getInt("question_Id") == questionId && date.equals(day(row.optString("data_check"))))
					values.put(row.getInt("answer_Id"), row.getInt("value"));
			}
		}
		JSONArray reply = new JSONArray();
		for (JSONObject a : store.rows("answers")) {
			Integer value = values.get(a.getInt("answer_Id"));
			if (a.getInt("question_Id") != questionId || value == null)
				continue;
			JSONObject out = DataStore.pick(a, "answer_name", "answer_description");
			out.put("answer_Id", String.valueOf(a.getInt("answer_Id")));
			out.put("answer_value", String.valueOf(value));
			reply.put(out);
		}
		return Reply.json(reply);
	}
}
