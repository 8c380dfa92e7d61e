// Stand-in for the company's server: the shops with open issues, for the map screen.
package stubserver;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

/** An issue is an overview photo of over_type 2, seeded or uploaded (/UploadImage.ashx); each one is open. */
class LocationHandlers {

	static void register(StubServer server) {
		final DataStore store = server.store;
		server.route("/ShopsIssue.ashx", r -> issues(store, r));
	}

	/**
	 * cate_Id (0 or less: every division) and ShopCodeChecked (absent: every shop): the codes of
	 * the shops with an issue in that division, so a checked shop without one gets [].
	 */
	static Reply issues(DataStore store, Request r) throws Exception {
		int cateId = r.intParam("cate_Id", 0);
		String checked = r.param("ShopCodeChecked");
		Set<String> codes = new LinkedHashSet<String>();
		for (JSONObject o : store.rows("overviews")) {
			if (o.getInt("over_type") == 2 && (cateId <= 0 || o.getInt("cate_Id") == cateId)
					&& (checked == null || checked.trim().equalsIgnoreCase(o.getString("over_shopcode"))))
				codes.add(o.getString("over_shopcode"));
		}
		return Reply.json(new JSONArray(codes));
	}
}
