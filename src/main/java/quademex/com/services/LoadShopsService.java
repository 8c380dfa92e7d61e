/*
 * Loads the shop list of one region from the server and replaces the local shop table with it.
 * onStartCommand builds the helpers, reads region_Id and usertype from the intent into fields, and
 * starts a LoadRunnable on a new thread. That thread posts a form request, parses each shop into a
 * map of strings, deletes the old rows and inserts the new ones. The outcome is handed to the main
 * thread through the handler, which sends progress 100 and any error to the receiver.
 */
package quademex.com.services;

import quademex.com.controller.ShopController;
import quademex.com.core.Helper;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadShopsService extends Service {
	private Helper helper = null;
	private HTTPHelper httpHelper = null;

	private ShopController controller = null;
	private LoadRunnable loader = null;
	/**
	 * The handler is bound to the thread that creates the service, the main thread, so the
	 * runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	ResultReceiver receiver;
	/**
	 * These fields are rewritten on each start, and a missing extra gives -1 for both.
	 */
	int region_Id = -1;
	int IsMobile =1;
	public final static int UPDATE_PROGRESS = 8344;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		helper = new Helper(this);
		httpHelper = new HTTPHelper(this);
		loader = new LoadRunnable();
		controller = new ShopController(this);
		receiver = intent.getParcelableExtra("receiver");
		Bundle data = intent.getExtras();
		region_Id = data.getInt("region_Id", -1);
		IsMobile = data.getInt("usertype", -1);
		// Each start command launches a separate loader thread, which reads the shared fields when
		// it builds its request.
		new Thread(loader).start();
		// START_NOT_STICKY: if the service is killed, it is not recreated until it is started
		// again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (helper != null)
			helper = null;

		if (httpHelper == null)
			httpHelper = null;
	}

	private class LoadRunnable implements Runnable
	{
		@Override
		public void run()
		{
			String error = null;
			try
			{
				ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
				_lstPara.add(new ParamaterInfo("region_Id", String.valueOf(region_Id)));
				_lstPara.add(new ParamaterInfo("IsMobile", String.valueOf(IsMobile)));
				
				String strshop =  httpHelper.post("https://mobile-api.example/shoplist.ashx", _lstPara);

				// A null or empty reply skips both parsing and deleting, so the stored shops stay
				// and no error is reported.
				if (strshop != null && !strshop.isEmpty()) {
					JSONArray jarrShop = new JSONArray(strshop);
					if (jarrShop != null) {
						// The old list is deleted only after every row of a non-empty response
						// parses, so a failed fetch or a missing field keeps it.
						ArrayList<Map<String, String>> shops = new ArrayList<Map<String, String>>();
						for (int n=0; n < jarrShop.length(); n++) {
							JSONObject jShop = jarrShop.getJSONObject(n);
							Map<String, String> shopItem = new HashMap<String, String>();
							shopItem.put("channel_name", jShop.getString("channel_name"));
							shopItem.put("shop_Id", jShop.getString("shop_Id"));
							// Some server keys are stored under other names; for example,
							// shop_short_name becomes shop_name and shop_latitude becomes
							// latitude.
							shopItem.put("shop_name", jShop.getString("shop_short_name"));
							shopItem.put("shop_code", jShop.getString("shop_code"));
							shopItem.put("shop_address", jShop.getString("shop_address"));
							shopItem.put("region_Id", jShop.getString("region_Id"));
							shopItem.put("region_name", jShop.getString("region_name"));
							shopItem.put("location_name", jShop.getString("location_name"));
							shopItem.put("district_name", jShop.getString("district_name"));
							shopItem.put("shop_contact", jShop.getString("shop_contact"));
							shopItem.put("shop_contact_mobile", jShop.getString("shop_contact_mobile"));
							shopItem.put("latitude", jShop.getString("shop_latitude"));
							shopItem.put("longitude", jShop.getString("shop_longitude"));
							shopItem.put("cate_id", jShop.getString("cate_id"));
							shopItem.put("visit_type", jShop.getString("visit_type"));
							shops.add(shopItem);
						}
						controller.delete();
						// An empty array still clears the table and then inserts nothing, and the
						// error is whatever Insert returns.
						if (shops.size() > 0)
							error = controller.Insert(shops);
					}
				}
			}
			catch (Exception ex) {
				// Any exception, including a getString call on a missing key, is reported as the
				// error text.
				error = ex.getMessage();
				Log.e("LoadShopsService", ex.toString(), ex);
			}

			// The error is copied to a final local so that the anonymous runnable can capture it.
			final String _error = error;
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					Bundle resultData = new Bundle();
					resultData.putInt("progress", 100);
					if(_error != null){
						resultData.putString("error", _error);
					}
					// Runs on the main thread.
					if (receiver != null)
						receiver.send(UPDATE_PROGRESS, resultData);
				}
			});
		}
	}
}
