// Stand-in for the company's server: the photo boards (display, issue, promotion) the shop screens upload.
package stubserver;

import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/**
 * A board answers "1" once stored in the table "boards", "0" when the access_token is not a
 * signed-in user's, the shop is not known or the file is missing. Board files are served under
 * /images/board/.
 */
class PhotoHandlers {

	static void register(StubServer server) {
		final DataStore store = server.store;
		server.route("/upload.ashx", r -> board(store, r));
	}

	/** A board image with its fields: shop_code, shop_id, cate_id, over_type, updated and imagedate (dd/MM/yyyy HH:mm:ss). */
	static Reply board(DataStore store, Request r) throws Exception {
		if (r.user == null || r.files.isEmpty())
			return Reply.text("0");
		JSONObject shop = store.find("shops", "shop_Id", r.param("shop_id"));
		if (shop == null || !shop.getString("shop_code").equalsIgnoreCase(String.valueOf(r.param("shop_code"))))
			return Reply.text("0");
		JSONObject row = new JSONObject();
		row.put("user_id", r.user.getInt("user_id"));
		row.put("shop_Id", shop.getInt("shop_Id"));
		row.put("shop_code", shop.getString("shop_code"));
		row.put("cate_id", r.intParam("cate_id", 0));
		row.put("over_type", r.intParam("over_type", 0));
		row.put("updated", String.valueOf(r.param("updated")));
		row.put("imagedate", String.valueOf(r.param("imagedate")));
		row.put("file_name", r.files.get(0).fileName);
		synchronized (store) {
			int id = store.rows("boards").size() + 1;
			row.put("board_id", id);
			row.put("image", UploadHandlers.keepImage(store, r.files.get(0), "board", id));
			store.add("boards", row);
		}
		return Reply.text("1");
	}
}
