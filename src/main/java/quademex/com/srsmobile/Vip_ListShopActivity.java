/*
 * Lists shops fetched from a remote endpoint and opens MessagesSelloutReportByValuesActivity for
 * the tapped shop, passing its code and the current week. onCreate shows a blocking progress
 * dialog and posts ShopRunnable on the Handler field. ShopRunnable asks DownloadService for the
 * list and names receiver for the reply. The receiver maps each JSON object to a string map, drops
 * repeated shop codes, shows listShops through a new ShopsListViewAdapter and dismisses the
 * dialog. Text typed in txtSearch is passed to that adapter's filter once the adapter exists.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopsListViewAdapter;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.libraries.MenuList;
import quademex.com.services.DownloadService;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vip_ListShopActivity  extends SRSFragmentActivity implements AdapterView.OnItemClickListener, TextWatcher{
	private MenuList menuList;
	private TextView txtSearch =null;
	private ListView lv_data = null;
	private ProgressDialog progress = null;
	private ShopsListViewAdapter adapter;

	/**
	 * Request code 1000 is the only code onReceiveResult acts on.
	 */
	private Runnable ShopRunnable = new Runnable() {

		@Override
		public void run() {
			// Build the download request
			Intent intent = new Intent(getBaseContext(), DownloadService.class);
			// Request code, source and result receiver
			intent.putExtra("resultCode", 1000);
			intent.putExtra("url", "https://mobile-api.example/shoplist.ashx");
			intent.putExtra("receiver", receiver);
			// add parameters
			intent.putExtra("region_Id", "");
			intent.putExtra("IsMobile", "");
			// Pass user type
			intent.putExtra("usertype", Session.getUserType());
			// Call service
			startService(intent);

			// The list is emptied after the request starts, so the reply fills it from scratch.
			listShops.clear();
		}
	};

	/**
	 * Rows for the list view, one map per shop, keyed by the names set in onReceiveResult.
	 */
	final ArrayList<Map<String, String>> listShops = new ArrayList<Map<String, String>>();
	private ResultReceiver receiver = new ResultReceiver(Handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			if (resultCode == 1000) {
				JSONArray jarrShop;

				// A missing, null or empty result still ends with an adapter over the empty list
				// and a dismissed dialog.
				if (resultData != null && resultData.containsKey("result"))
					if (resultData.get("result") != null) {

						String strshop = resultData.getString("result");
						if (strshop != null && !strshop.isEmpty()) {
							try {
								jarrShop = new JSONArray(strshop);
								Map<String, String> shop ;
								// Shop codes seen so far in this reply; this list is searched
								// linearly for each shop.
								ArrayList<String> filter = new ArrayList<String>();
								if (jarrShop != null)
									for (int n = 0; n < jarrShop.length(); n++) {
										JSONObject item = jarrShop
												.getJSONObject(n);

										// JSON fields are copied under the map's own keys.
										// shop_short_name goes to both shop_name and Name, and
										// shop_latitude and shop_longitude go to latitude and
										// longitude. getString throws on a missing field, which
										// ends the loop and keeps the shops added so far.
										shop = new HashMap<String, String>();
										shop.put("channel_name",
												item.getString("channel_name"));
										shop.put("shop_Id",
												item.getString("shop_Id"));
										shop.put("shop_name",
												item.getString("shop_short_name"));
										shop.put("Name",
												item.getString("shop_short_name"));
										shop.put("shop_code",
												item.getString("shop_code"));
										shop.put("shop_address",
												item.getString("shop_address"));
										shop.put("region_Id",
												item.getString("region_Id"));
										shop.put("region_name",
												item.getString("region_name"));
										shop.put("location_name",
												item.getString("location_name"));
										shop.put("district_name",
												item.getString("district_name"));
										shop.put("shop_contact",
												item.getString("shop_contact"));
										shop.put("shop_contact_mobile",
												item.getString("shop_contact_mobile"));
										shop.put("latitude",
												item.getString("shop_latitude"));
										shop.put("longitude",
												item.getString("shop_longitude"));
										shop.put("cate_id",
												item.getString("cate_id"));
										// skip duplicate shop codes
										if (!filter.contains(shop
												.get("shop_code"))) {
											// Only the first shop with a given code is kept, so
											// codes A, B, A give rows A and B.
											listShops.add(shop);
											filter.add(shop.get("shop_code"));
										}
									}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				adapter = new ShopsListViewAdapter(getApplicationContext(),
						R.layout.activity_shoplist_item, listShops);
				lv_data.setAdapter(adapter);
				progress.dismiss();
			}
		}
	};
	private MenuList.ClickItem menuClickItem = new MenuList.ClickItem() {

		@Override
		public final Bundle OnClick(String menuName,int postion) {
			return null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		menuList = new MenuList(this);
		// The static isMain flag is set before initMenu is called.
		MenuList.isMain=true;
		menuList.initMenu(this, R.layout.activity_shoplist,
				menuClickItem);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// initial views
		lv_data = (ListView) findViewById(R.id.lv_Shops);
		lv_data.setOnItemClickListener(this);
		txtSearch = (TextView) findViewById(R.id.txtSearch);
		// Every change to the search box's text reaches afterTextChanged.
		txtSearch.addTextChangedListener(this);
		progress = new ProgressDialog(this);
		progress.setMessage("Waiting ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		// The load starts 100 ms later on the Handler, after the dialog is already showing.
		Handler.postDelayed(ShopRunnable, 100);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean kt = false;
		if (item.getItemId() == android.R.id.home) {
			menuList.ToggleMenu();
			kt = true;
		} else {
			kt = super.onOptionsItemSelected(item);
		}
		return kt;
	}

	@Override
	public void onBackPressed() {
		menuList.CloseMenu();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with the screen; a reply that comes later finds it already dismissed.
		progress.dismiss();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast takes the adapter's item to be one of the row maps built in onReceiveResult.
		@SuppressWarnings("unchecked")
		Map<String, String> item = (Map<String, String>) adapter
				.getItem(position);

		Intent intentDetails = new Intent(this,
				MessagesSelloutReportByValuesActivity.class);
		Bundle extras = new Bundle();
		extras.putString("shop_code", item.get("shop_code"));
		Calendar c = Calendar.getInstance();
		// The week key is the week-year times 100 plus the week number, so week 7 of week-year Y
		// gives Y*100+7. getWeekYear is used so that a week spanning the change of year pairs with
		// its own week-year.
		extras.putInt("weekOfYear", c.getWeekYear() * 100 + c.get(Calendar.WEEK_OF_YEAR));
		intentDetails.putExtras(extras);
		startActivity(intentDetails);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Nothing is filtered until the first reply has built the adapter, so text typed earlier
		// takes effect only on the next change. The whole current text of txtSearch is used, not
		// just the edited part.
		if(adapter!=null){
			CharSequence textSearch = txtSearch.getText();
			adapter.getFilter().filter(textSearch);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
