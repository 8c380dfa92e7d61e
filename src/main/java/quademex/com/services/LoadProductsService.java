/*
 * Downloads the product list with no parameters and hands the whole JSON array to the product
 * controller for storage. Any failure is only logged, and the receiver gets the same progress 100
 * bundle, with no error field, whether the load succeeded or not.
 */
package quademex.com.services;

import quademex.com.controller.ProductController;
import quademex.com.libraries.HTTPHelper;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import org.json.JSONArray;

public class LoadProductsService extends IntentService {
	/**
	 * This result code is sent with the progress bundle so callers can match it.
	 */
	public final static int UPDATE_PROGRESS = 8345;
	private ResultReceiver receiver;
	
	private HTTPHelper httpHelper = null;
	private ProductController controller = null;
	public LoadProductsService(){
		super("LoadProductsService");
		// HTTPHelper reads the context only when it sends, so it may be built before onCreate.
		httpHelper = new HTTPHelper(this);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		try
		{
			controller = new ProductController(this);
			receiver = intent.getParcelableExtra("receiver");
			Bundle sender = null;
			String strProduct = httpHelper.post("https://mobile-api.example/ProductList.ashx", sender);
			JSONArray jarrProduct = new JSONArray(strProduct);
			// The raw array is passed on whole, so parsing of each product happens in the
			// controller.
			this.controller.Inserts(jarrProduct);
		}
		catch(Exception ex)
		{
			Log.e("LoadProductsService", ex.toString());
		}
		if (receiver != null) {
			Bundle resultData = new Bundle();
			resultData.putInt("progress", 100);
			receiver.send(UPDATE_PROGRESS, resultData);
		}
	}

}
