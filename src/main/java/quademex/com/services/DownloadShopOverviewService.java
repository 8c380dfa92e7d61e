/*
 * Downloads the shop overview rows of one division for overview types 1, 2 and 3 and replaces the
 * local copies of each type. onHandleIntent reads cate_id from the intent, rewrites it as a string
 * parameter, zeroes the _overview counter and starts Download, which posts once per type, parses
 * the rows and stores them. The _overview and cate_Id fields are shared between these calls, so
 * the counter must be reset before each run. The last error message from any type is reported to
 * the receiver with progress 100.
 */
package quademex.com.services;

import quademex.com.controller.ShopOverviewController;
import quademex.com.entities.ShopOverview;
import quademex.com.libraries.HTTPHelper;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadShopOverviewService extends IntentService {

	public final static String TAG = DownloadShopOverviewService.class
			.getSimpleName();
	public final static int UPDATE_PROGRESS = 1000;
	private HTTPHelper http = null;
	private ShopOverviewController controller = null;
	/**
	 * Type counter: it is 0 before a run and is raised to 1, 2 and 3 by successive Download calls.
	 */
	int _overview = 0;
	int cate_Id =0;
	public DownloadShopOverviewService() {
		super("DownloadShopOverviewService");
	}

	// Downloads overview types 1..3, one per recursive call; returns the last error seen
	public String Download(Bundle data, String error) {
		// Trace: called with _overview at 0, it posts type 1 and then recurses for types 2 and 3;
		// the call that finds 3 returns the error unchanged.
		if (_overview < 3) {
			_overview++;
			// The same bundle is reused, so this key is overwritten for each type.
			data.putString("overtype", String.valueOf(_overview));
			try {
				http.setTimeout(20000);
				String json = http
						.post("https://mobile-api.example/shopoverview.ashx",
								data);
				if (json != null) {
					try {
						Log.d("DATA", json);
						JSONArray results = new JSONArray(json);
						// Old rows of this division and type are deleted before parsing rows, so an
						// empty array clears the type.
						controller.deleteByCate(cate_Id, _overview);
						if (results != null && results.length() > 0) {

							ArrayList<ShopOverview> shopOverviews = new ArrayList<ShopOverview>();
							java.text.SimpleDateFormat fDate = new java.text.SimpleDateFormat(
									"dd/MM/yyyy");
							for (int i = 0; i < results.length(); i++) {
								JSONObject jsonAction = results.getJSONObject(i);
								ShopOverview shopOverview = new ShopOverview();

								shopOverview.bindFrom(jsonAction);
								shopOverview.over_type = _overview;
								// created_date holds a marker built from the server id, not a
								// date.
								shopOverview.created_date = "OVERVIEW-"+shopOverview.shop_overview_id;
								// Rows that come from the server are flagged as already uploaded.
								shopOverview.uploaded = true;
								shopOverview.cate_Id = cate_Id;
								// Any stored row with the same server id is removed first,
								// whatever its type or division, so the insert below does not
								// duplicate it.
								controller.deleteByOverviewId(shopOverview.shop_overview_id);
								Log.d("ShopOverview",shopOverview._toString());
								String over_transaction = jsonAction
										.getString("over_transaction");

								Date dtOver;
								try {
									// The server date is parsed as day, month and four-digit year
									// into epoch milliseconds in the device time zone, and an
									// unparsable value falls back to the current time.
									dtOver = fDate.parse(over_transaction);
									shopOverview.over_transaction = dtOver
											.getTime();
								} catch (ParseException e) {
									shopOverview.over_transaction = System
											.currentTimeMillis();
								}

								shopOverviews.add(shopOverview);
							}
							controller.insert(shopOverviews);
						}
					} catch (JSONException e) {
						error = e.getMessage();
						Log.e(TAG, e.getMessage(), e);
					}
				}
			} catch (Exception e) {
				// A failure for one type is recorded but does not stop the later types, and an
				// earlier error is kept unless a later one overwrites it.
				error = e.getMessage();
				Log.e(TAG, e.getMessage(), e);
			}
			return Download(data, error);
		}
		return error;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		http = new HTTPHelper(this);
		controller = new ShopOverviewController(this);
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		String error = null;

		Bundle data = intent.getExtras();
		// getInt gives 0 when cate_id is missing or not an int.
		cate_Id = data.getInt("cate_id");
		if(data.containsKey("cate_id"))
			data.remove("cate_id");
		if(data.containsKey("receiver"))
			data.remove("receiver");
		// The server receives the division as a string.
		data.putString("cate_id", String.valueOf(cate_Id));
		_overview = 0;
		error = Download(data, error);
		if (receiver != null) {
			Bundle resultData = new Bundle();
			resultData.putInt("progress", 100);
			if (error != null && error.length() > 0) {
				resultData.putString("error", error);
			}
			receiver.send(UPDATE_PROGRESS, resultData);
		}
	}

}
