/*
 * Downloads the shop list and the product list from web services on a background thread and stores
 * them through ShopController and ProductController, reporting each step in a text view.
 * QueueRunner makes the two posts one after the other and wraps each response string in an
 * HRunnable. It posts that runnable to a Handler made on the UI thread, whose run reads the
 * response from the data field. Back presses are ignored until that thread ends.
 */
package quademex.com.srsmobile;

import quademex.com.controller.ProductController;
import quademex.com.controller.ShopController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.libraries.HTTPHelper;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadDataActivity extends SRSFragmentActivity {
	// ****************** LOCAL VARIABLE ******************//
	private HTTPHelper httpHelper = null;
	private ShopController shopController = null;
	private ProductController productController = null;
	/**
	 * This is created in onCreate on the UI thread, so the runnables posted to it run there and
	 * may update text.
	 */
	private Handler handler = null;
	private Thread thread = null;
	private TextView text=null;
	// ****************** OVERRIDE FUNCTION ******************//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loaddata);
		text = (TextView)findViewById(R.id.textView1);
		shopController = new ShopController(this);
		productController = new ProductController(this);
		httpHelper = new HTTPHelper(this);
		handler = new Handler();
		// The thread is stored because onBackPressed checks isAlive on it.
		thread = new Thread(new QueueRunner());
		thread.start();
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override 
	public void onBackPressed() {
	   // back is ignored while data is loading
	   if (!thread.isAlive()) super.onBackPressed();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	        // Returning false for the menu key skips the superclass handling of that key.
	        return false;
	    } else {
	        return super.onKeyUp(keyCode, event);
	    }
	}
	// ****************** PRIVATE FUNCTION ******************//
	private class QueueRunner implements Runnable {
		public QueueRunner() {
			
		}
		public void run() {
			synchronized (this) {
				String result_shop = null;
				String result_product = null;
				// Both posts send this null Bundle as their parameters.
				Bundle paramaters = null;
				try {
					result_shop = httpHelper.post("https://mobile-api.example/shoplist.ashx", paramaters);

					// The handler runs posts in order, so the shop update runs before the product
					// update.
					handler.post(new HRunnable(result_shop) {
						
						public void run() {
							try {
								// A null or non-JSON response throws here, before delete is
								// called, and a toast shows the error.
								JSONArray jarrShop = new JSONArray(data);

								if (jarrShop != null) {
									shopController.delete();
									for (int n = 0; n < jarrShop.length(); n++) {
										JSONObject item = jarrShop.getJSONObject(n);
										Map<String, String> shop = new HashMap<String, String>();
										// Most keys copy across unchanged, but shop_short_name is
										// stored as shop_name and shop_latitude/shop_longitude as
										// latitude/longitude. A missing key throws and stops the
										// loop at that shop.
										shop.put("channel_name", item.getString("channel_name"));
										shop.put("shop_Id", item.getString("shop_Id"));
										shop.put("shop_name", item.getString("shop_short_name"));
										shop.put("shop_code", item.getString("shop_code"));
										shop.put("shop_address", item.getString("shop_address"));
										shop.put("region_Id", item.getString("region_Id"));
										shop.put("region_name", item.getString("region_name"));
										shop.put("location_name", item.getString("location_name"));
										shop.put("district_name", item.getString("district_name"));
										shop.put("shop_contact", item.getString("shop_contact"));
										shop.put("shop_contact_mobile", item.getString("shop_contact_mobile"));
										shop.put("latitude", item.getString("shop_latitude"));
										shop.put("longitude", item.getString("shop_longitude"));
										shop.put("cate_id", item.getString("cate_id"));
										shopController.Insert(shop);
									}
								}
								text.setText("Update shop");
							} catch (JSONException e) {
								Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
							} 
						}
					});

					// The product post runs right after the shop post on the worker thread; it
					// does not wait for the shop runnable.
					result_product = httpHelper.post("https://mobile-api.example/ProductList.ashx", paramaters);

					handler.post(new HRunnable(result_product) {
						public void run() {
							try {
								JSONArray jarrProduct = new JSONArray(data);
								// The whole parsed array goes to Inserts in one call, and a parse
								// failure is only logged.
								productController.Inserts(jarrProduct);
								text.setText("Update product");
							} catch (JSONException e) {
								Log.e("LoadDataActivity", e.toString(), e);
							} 
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception from either post skips the steps after it, so a failed shop
					// post means the product list is never requested. The exception message is
					// shown in a toast on the UI thread.
					handler.post(new HRunnable(e.getMessage()) {
						public void run() {
							Toast.makeText(getApplicationContext(), "Error: " + data, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}
	}

	/**
	 * The base run does nothing. Each anonymous subclass overrides run and reads the string passed
	 * to the constructor through data.
	 */
	private class HRunnable implements Runnable {
		public String data = null;
		public HRunnable(String data) {
			this.data = data;
		}
		public void run() {
		}
	}

	private final class QueueItem {
		public int what;
		public String result;
		public QueueItem() {
			what = 0;
			result = null;
		}
		public QueueItem(int what, String result) {
			this.what = what;
			this.result = result;
		}
	}

	public class AsyncResult {
		public String what;
		public String result;
	}
}
