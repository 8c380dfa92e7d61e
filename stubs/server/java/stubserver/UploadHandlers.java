// Stand-in for the company's server: the uploads (check-ins with their photos, survey answers, overview photos).
package stubserver;

import java.time.LocalDate;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Part;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * Each upload answers "1" once stored and "0" when a field it needs is missing or the access_token
 * is not a signed-in user's. Stored rows go to
 * the tables the reports read: "attendance", "ris_results" and "overviews"; uploaded photos are
 * served under /images/.
 */
class UploadHandlers {

	static void register(StubServer server) {
		final DataStore store = server.store;
		server.route("/AttendanceChecking.ashx", r -> attendance(store, r));
		server.route("/RISResult.ashx", r -> answers(store, r));
		server.route("/UploadImage.ashx", r -> overview(store, r));
	}

	static boolean missing(Request r, String... names) {
		for (String name : names) {
			if (r.param(name) == null || r.param(name).trim().isEmpty())
				return true;
		}
		return false;
	}

	/** Keeps the request's photo at /images/folder/id with the upload's extension; its path. */
	static String keepImage(DataStore store, Part file, String folder, int id) {
		String ext = file.fileName.toLowerCase(Locale.ROOT).endsWith(".png") ? ".png" : ".jpg";
		String path = "/images/" + folder + "/" + id + ext;
		store.putImage(path, file.data);
		return path;
	}

	/**
	 * A check-in (type 0 IN, 1 OUT): the upload's multipart form with its photo, or the map
	 * screen's plain form without one. shop_code and shop_name come from the shop when not sent.
	 */
	static Reply attendance(DataStore store, Request r) throws Exception {
		if (r.user == null || missing(r, "shop_Id", "emp_mobile", "latitude", "longitude", "type", "date_check"))
			return Reply.text("0");
		JSONObject shop = store.find("shops", "shop_Id", r.param("shop_Id"));
		JSONObject row = new JSONObject();
		row.put("shop_Id", Integer.parseInt(r.param("shop_Id").trim()));
		row.put("shop_code", r.param("shop_code") != null ? r.param("shop_code") : shop != null ? shop.getString("shop_code") : "");
		row.put("shop_name", shop != null ? shop.getString("shop_short_name") : "");
		row.put("emp_mobile", r.param("emp_mobile"));
		row.put("latitude", Double.parseDouble(r.param("latitude")));
		row.put("longitude", Double.parseDouble(r.param("longitude")));
		row.put("type", r.intParam("type", 0));
		row.put("invalid", r.intParam("invalid", 0));
		row.put("distance", missing(r, "distance") ? 0 : Double.parseDouble(r.param("distance")));
		row.put("date_check", r.param("date_check"));
		synchronized (store) {
			int id = store.rows("attendance").size() + 1;
			row.put("image", r.files.isEmpty() ? "" : keepImage(store, r.files.get(0), "attendance", id));
			store.add("attendance", row);
		}
		return Reply.text("1");
	}

	/** A shop's answers of one day and division: the JSON array of the "data" part, one row per answer, for the signed-in user. */
	static Reply answers(DataStore store, Request r) throws Exception {
		if (r.user == null || missing(r, "shop_Id", "cate_id", "data_check") || r.files.isEmpty())
			return Reply.text("0");
		JSONArray answers = new JSONArray(new String(r.files.get(0).data, "UTF-8"));
		JSONObject shop = store.find("shops", "shop_Id", r.param("shop_Id"));
		for (int i = 0; i < answers.length(); i++) {
			JSONObject row = DataStore.pick(answers.getJSONObject(i), "shop_Id", "cate_Id", "question_Id", "answer_Id", "value", "data_check", "type");
			row.put("shop_code", shop == null ? "" : shop.getString("shop_code"));
			row.put("user", r.user.getInt("user_id"));
			store.add("ris_results", row);
		}
		return Reply.text("1");
	}

	/** An overview photo (1 display, 2 issue, 3 promotion) with its fields, for the signed-in user; served by /shopoverview.ashx. */
	static Reply overview(DataStore store, Request r) throws Exception {
		if (r.user == null || missing(r, "shop_Id", "cate_Id", "over_type", "over_transaction") || r.files.isEmpty())
			return Reply.text("0");
		LocalDate.parse(r.param("over_transaction"), DataStore.DAY);
		JSONObject shop = store.find("shops", "shop_Id", r.param("shop_Id"));
		if (shop == null)
			return Reply.text("0");
		JSONObject row = new JSONObject();
		row.put("user_id", r.user.getInt("user_id"));
		row.put("shop_Id", shop.getInt("shop_Id"));
		row.put("shop_name", shop.getString("shop_short_name"));
		row.put("over_shopcode", shop.getString("shop_code"));
		row.put("cate_Id", r.intParam("cate_Id", 0));
		row.put("over_type", r.intParam("over_type", 0));
		row.put("note", r.param("note") == null ? "" : r.param("note"));
		row.put("over_transaction", r.param("over_transaction"));
		row.put("over_cycle", r.param("over_cycle"));
		row.put("promotion_id", r.intParam("promotion_id", -1));
		synchronized (store) {
			int id = 0;
			for (JSONObject o : store.rows("overviews"))
				id = Math.max(id, o.getInt("shop_overview_id"));
			row.put("shop_overview_id", id + 1);
			row.put("over_image", keepImage(store, r.files.get(0), "overview", id + 1));
			store.add("overviews", row);
		}
		return Reply.text("1");
	}
}
