// Stand-in for the company's server: sign-in, divisions, regions, password change and server time.
package stubserver;

import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

class AccountHandlers {

	static void register(StubServer server) {
		final DataStore store = server.store;
		server.route("/login.ashx", r -> login(store, r));
		server.route("/Declare.ashx", r -> divisions(store, r));
		server.route("/Regions.ashx", r -> regions(store, r));
		server.route("/changepass.ashx", r -> changePassword(store, r));
		server.route("/Time.ashx", r -> Reply.text(String.valueOf(System.currentTimeMillis())));
	}

	/** username, password (IMEI unused): the user and a new access_token, or null user_id/access_token when refused. */
	static Reply login(DataStore store, Request r) throws Exception {
		JSONObject user = store.find("users", "username", r.param("username"));
		if (user == null || !user.getString("password").equals(r.param("password"))) {
			JSONObject refused = new JSONObject();
			refused.put("user_id", JSONObject.NULL);
			refused.put("access_token", JSONObject.NULL);
			return Reply.json(refused);
		}
		JSONObject reply = DataStore.pick(user, "user_id", "username", "fullname", "position", "user_type", "emp_code", "pass_changed");
		reply.put("access_token", store.signIn(user));
		return Reply.json(reply);
	}

	/** KEY_FUNCTION=DISIVIONBYMODEL, user_Id: {"Data":[{cate_Id, cate_name}]} of that user's divisions. */
	static Reply divisions(DataStore store, Request r) throws Exception {
		if (!"DISIVIONBYMODEL".equalsIgnoreCase(r.param("KEY_FUNCTION")))
			return Reply.error(400, "Unknown KEY_FUNCTION");
		JSONObject user = r.param("user_Id") != null ? store.find("users", "user_id", r.param("user_Id")) : r.user;
		JSONArray data = new JSONArray();
		if (user != null) {
			for (int id : store.divisionsOf(user)) {
				JSONObject cate = store.find("categories", "cate_Id", id);
				if (cate != null)
					data.put(DataStore.pick(cate, "cate_Id", "cate_name"));
			}
		}
		JSONObject reply = new JSONObject();
		reply.put("Data", data);
		return Reply.json(reply);
	}

	/** KEY_FUNCTION=REGIONUSER: [{region_Id (text), region_name}] of the signed-in user's shops, all when anonymous. */
	static Reply regions(DataStore store, Request r) throws Exception {
		if (!"REGIONUSER".equalsIgnoreCase(r.param("KEY_FUNCTION")))
			return Reply.error(400, "Unknown KEY_FUNCTION");
		Set<Integer> ids = new TreeSet<Integer>();
		for (JSONObject shop : store.shopsOf(r.user))
			ids.add(shop.getInt("region_Id"));
		JSONArray reply = new JSONArray();
		for (JSONObject region : store.rows("regions")) {
			if (ids.contains(region.getInt("region_Id"))) {
				JSONObject item = new JSONObject();
				item.put("region_Id", String.valueOf(region.getInt("region_Id")));
				item.put("region_name", region.getString("region_name"));
				reply.put(item);
			}
		}
		return Reply.json(reply);
	}

	/** username, old_pass, new_pass: "1" when old_pass was right and new_pass is stored, else "0". */
	static Reply changePassword(DataStore store, Request r) throws Exception {
		JSONObject user = store.find("users", "username", r.param("username"));
		String newPass = r.param("new_pass");
		synchronized (store) {
			if (user == null || newPass == null || newPass.isEmpty() || !user.getString("password").equals(r.param("old_pass")))
				return Reply.text("0");
			user.put("password", newPass);
			user.put("pass_changed", 1);
		}
		return Reply.text("1");
	}
}
