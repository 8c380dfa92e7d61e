/*
 * Shows the shops of the session's division that lie within a fixed radius of the device's first
 * location fix, and lets the user filter them by text and open one. onCreate reads division,
 * region and user type from Session, starts a location helper and shows a spinner. OnChanged
 * stores the fix, stops the helper and posts loadShops. loadShops walks the shop cursor, keeps
 * rows inside the circle around the stored coordinates, rebuilds the adapter and dismisses the
 * spinner. The refresh item starts LoadShopsService, whose results arrive in
 * DownloadShopsReceiver, which reruns loadShops against the last stored fix.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopsListViewAdapter;
import quademex.com.controller.ShopController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.libraries.CaculatorRectange;
import quademex.com.libraries.MenuList;
import quademex.com.services.LoadShopsService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.quademex.library.locations.ILocationCallBack;
import vn.com.quademex.library.locations.ILocationHelper;
import vn.com.quademex.library.locations.LocationHelper;

public class ShopHereActivity extends SRSFragmentActivity implements AdapterView.OnItemClickListener,
		TextWatcher,ILocationCallBack {

	private MenuList menuList;
	private ShopController controller = null;
	private ShopsListViewAdapter adapter;
	private TextView txtSearch = null;
	private ListView lv_data = null;
	private ProgressDialog progress = null;
	/**
	 * Holds -1 when the session has no value; a -1 division makes onCreate close the screen.
	 */
	private int cate_Id = -1;
	private int region_Id = -1;
	/**
	 * User type from the session, sent to LoadShopsService as usertype on refresh.
	 */
	private int IsMobile=1;
	private ILocationHelper locaHelper=null;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);

		// The division becomes the cate_id condition of the shop query, and the region is sent
		// with each refresh.
		cate_Id = Session.getShared().getInt("Division", -1);
		region_Id=Session.getShared().getInt("Region", -1);
		IsMobile = Session.getUserType();
		if (cate_Id == -1) {
			Toast.makeText(getApplicationContext(),
					"Please choose division,you can comback home page",
					Toast.LENGTH_LONG).show();
			// finish only marks the activity to close, so the rest of onCreate still runs: views,
			// spinner and location updates are set up before it goes.
			this.finish();
		}
		menuList = new MenuList(this);
		menuList.initMenu(this, R.layout.activity_shoplist, null);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		controller = new ShopController(this);
		lv_data = (ListView) this.findViewById(R.id.lv_Shops);
		txtSearch = (TextView) this.findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(this);

		// The spinner cannot be cancelled and stays up until loadShops dismisses it, which first
		// happens after the location callback.
		progress = new ProgressDialog(this);
		progress.setMessage("Waiting location ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		// The activity itself is the callback, so each fix reaches OnChanged.
		locaHelper= new LocationHelper(this, Handler);
		locaHelper.start(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// closed before the first fix (no division, back): the updates are still asked for
		locaHelper.stop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_listshop_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Both stay 0 until OnChanged stores the first fix.
	 */
	private double latitude=0,longitude=0;
	/**
	 * Gets LoadShopsService results on the Handler it is built with.
	 */
	private class DownloadShopsReceiver extends ResultReceiver {
		public DownloadShopsReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Only progress reports move the spinner, and a value of 100 closes it.
			if (resultCode == LoadShopsService.UPDATE_PROGRESS) {
				int progressValue = resultData.getInt("progress");
				progress.setProgress(progressValue);
				if (progressValue == 100) {
					progress.dismiss();
				}
			}
			 // Every result, whatever its code, rebuilds the list from the local store, and
			 // loadShops also dismisses the spinner when it finishes.
			 runOnUiThread(loadShops);
		}

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Shows the spinner again and asks LoadShopsService for the region's shops; the receiver
		// rebuilds the list as results come in.
		if (item.getItemId() == R.id.action_refresh) {
			progress.show();
			Intent intent = new Intent(this, LoadShopsService.class);
			intent.putExtra("receiver", new DownloadShopsReceiver(Handler));
			intent.putExtra("region_Id", region_Id);
			intent.putExtra("usertype", IsMobile);
			startService(intent);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,
			long id) {
		// The row map holds shop_Id as a string, so it has to parse as an integer before it is
		// passed on with the code and division.
		Map<String, String> item = (Map<String, String>) adapter.getItem(index);
		Intent intentDetails = new Intent(this, ShopPanelActivity.class);
		Bundle extras = new Bundle();
		extras.putString("shop_code", item.get("shop_code"));
		extras.putInt("shop_Id", Integer.parseInt(item.get("shop_Id")));
		extras.putInt("cate_id", cate_Id);
		intentDetails.putExtras(extras);
		this.startActivity(intentDetails);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text typed before the first loadShops run has no adapter to filter and is ignored.
		if (adapter != null) {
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValues = false;
		switch (item.getItemId()) {
		// The home button toggles the side menu instead of going up.
		case android.R.id.home:
			menuList.ToggleMenu();
			returnValues = true;
			break;
		default:
			returnValues = super.onOptionsItemSelected(item);
			break;
		}
		return returnValues;
	}

	@Override
	public void onBackPressed() {
		// Closes the side menu before the normal back handling.
		menuList.CloseMenu();
		super.onBackPressed();
	}

	@Override
	public void OnChanged(String provider, double latitude, double longitude,
			float accuracy, long time, double altitude, float speed) {
		// Only the first fix is used: the coordinates are kept, the list is rebuilt from them and
		// the helper is stopped.
		this.latitude=latitude;
		this.longitude=longitude;
		runOnUiThread(loadShops);
		locaHelper.stop();
	}

	// Lists the shops within 3000 of the current location
	private Runnable loadShops = new Runnable() {
		@Override
		public void run() {
			try {
				Log.d("ShopHere loadShop","Begin:");
				// Filled inside the cursor callback, where the inner catch skips any row that
				// fails to read.
				ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
				controller
						.getShops(null, "cate_id=" + cate_Id, new quademex.com.controller.ShopController.ForEach() {
							@Override
							public void Run(Cursor cursor) {
								int nameIndex = cursor
										.getColumnIndex("shop_name");
								int codeIndex = cursor
										.getColumnIndex("shop_code");
								int latitudeIndex = cursor
										.getColumnIndex("latitude");
								int longitudeIndex = cursor
										.getColumnIndex("longitude");
								try {
									// Both points use the order (latitude, longitude); the 3000
									// radius is in metres.
									PointF myPoint=new PointF((float)latitude,(float)longitude);
									if (CaculatorRectange.pointIsInCircle(new PointF(cursor.getFloat(latitudeIndex),cursor.getFloat(longitudeIndex)),myPoint, 3000)) {
										// The keys match what onItemClick reads back, and Avatar
										// is left empty.
										Map<String, String> map = new HashMap<String, String>();
										map.put("shop_code",
											cursor.getString(codeIndex));
										map.put("shop_Id", cursor.getString(cursor.getColumnIndex("shop_Id")));
										map.put("Name",
												cursor.getString(nameIndex));
										map.put("Avatar", "");
										data.add(map);
									}
								} catch (Exception e) {
								}
							}
						});
				// Each run replaces the adapter, so filter text already typed is not applied again
				// to the new list.
				adapter = new ShopsListViewAdapter(
						ShopHereActivity.this,
						R.layout.activity_shoplist_item, data);
				lv_data.setAdapter(adapter);
				lv_data.setOnItemClickListener(ShopHereActivity.this);
			} catch (Exception e) {
			}
			// Reached even when loading threw, so a failed load still closes the spinner.
			progress.dismiss();
		}
	};
}
