/*
 * Fetches the stored overview rows of one shop, downloads the image each row names, and saves each
 * row whose download returned data back through the controller. onHandleIntent loads the list into
 * the shared overview field and then calls download. download consumes that list from the front,
 * one entry per recursive call, until it is empty. Only then is progress 100 sent to the caller's
 * receiver.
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

import java.util.List;

public class DownloadImageService extends IntentService {
	public final static String TAG = DownloadImageService.class.getSimpleName();
	public final static int UPDATE_PROGRESS = 1010;
	List<ShopOverview> overview;
	private ShopOverviewController overController = null;

	public DownloadImageService() {
		super("DownloadImage");
	}
	public void download(){
		// A null or empty list ends the recursion, and each call removes one entry, so the
		// recursion is as deep as the list's starting size.
		if(overview == null || overview.size()==0) return;
		ShopOverview ov = overview.remove(0);
		if(ov.over_image!=null && ov.over_image.length()!=0){
			// The stored relative path is appended to a fixed host.
			ov.local_image = HTTPHelper.downloadImage("https://media.example" + ov.over_image);
			if (ov.local_image != null){
				overController.upload(ov._id, ov);
			}
		}
		download();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		overController = new ShopOverviewController(this);
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		String ShopCode = intent.getStringExtra("ShopCode");
		overview = overController.getShopOverview(ShopCode);
		Log.e("overview", "COUNT: " + overview.size());
		download();

		if (receiver != null) {
			Bundle resultData = new Bundle();
			resultData.putInt("progress", 100);
			receiver.send(UPDATE_PROGRESS, resultData);
		}
	}
}
