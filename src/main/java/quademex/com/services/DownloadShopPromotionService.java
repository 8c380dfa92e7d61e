/*
 * Fetches the promotion list with no parameters and a 20-second timeout, and stores the parsed
 * promotions through the controller's insertNotExists. A network, JSON or storage failure ends the
 * work in the single catch, which records its message. That message goes to the receiver as
 * "error", alongside progress 100.
 */
package quademex.com.services;

import quademex.com.controller.ShopPromotionController;
import quademex.com.entities.ShopPromotion;
import quademex.com.libraries.HTTPHelper;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadShopPromotionService extends IntentService {
	public final static String TAG = DownloadShopPromotionService.class.getSimpleName();
	public final static int UPDATE_PROGRESS = 1040;
	private HTTPHelper http = null;
	private ShopPromotionController controller = null;

	public DownloadShopPromotionService(){
		super("DownloadShopPromotionService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		http = new HTTPHelper(this);
		controller = new ShopPromotionController(this);
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		String error = null;

		http.setTimeout(20000);
		// A null bundle means the request carries no form parameters.
		Bundle data = null;
		try {
			String json = http.post("https://mobile-api.example/ShopPromotion.ashx",data);
			if (json != null){
				JSONArray results = new JSONArray(json);
				// An empty array stores nothing, and no stored promotion is removed here.
				if (results.length() > 0)
				{
					ArrayList<ShopPromotion> promotions = new ArrayList<ShopPromotion>();
					for (int i = 0; i < results.length(); i++){
						JSONObject jsonAction = results.getJSONObject(i);
						ShopPromotion promotion = new ShopPromotion();
						promotion.bindFrom(jsonAction);
						promotions.add(promotion);
					}
					this.controller.insertNotExists(promotions);
				}
			}
		} catch (Exception e) {
			error = e.getMessage();
			Log.e(TAG, e.getMessage(), e);
		}
		if (receiver != null) {
			Bundle resultData = new Bundle();
			resultData.putInt("progress", 100);
			if (error != null && error.length() > 0)
				resultData.putString("error", error);
			receiver.send(UPDATE_PROGRESS, resultData);
		}
	}
}
