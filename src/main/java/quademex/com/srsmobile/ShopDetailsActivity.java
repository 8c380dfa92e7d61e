/*
 * Shows one shop's details, looked up by the shop_code extra, in labelled text views and in the
 * action bar title and subtitle. onCreate sets up the side menu, reads the extra and calls run()
 * through runOnUiThread. Because onCreate already runs on the UI thread, run() executes
 * immediately. run() asks ShopController for the shop, copies each column that exists into its
 * view, and keeps shop_Id for the menu bundle. Without a non-empty shop code the activity
 * finishes. The home button toggles the menu, and back closes the menu before the default
 * handling.
 */
package quademex.com.srsmobile;

import quademex.com.controller.ShopController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.libraries.MenuList;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

public class ShopDetailsActivity extends SRSFragmentActivity implements
		Runnable {
	/**
	 * Bundle keys under which mActivePosition and mContentText are saved and restored across
	 * recreation.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";
	private ListView mList;
	private MenuList menuList;
	private ShopController controller = null;
	private String shop_code = null;
	private int mActivePosition = -1;
	private String mContentText;
	private int shop_Id = -1;
	private int cate_Id = -1;
	private int user_type = -1;

	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);
		if (inState != null) {
			mActivePosition = inState
					.getInt(STATE_ACTIVE_POSITION);
			mContentText = inState.getString(STATE_CONTENT_TEXT);
		}
		
		// The category comes from the Division entry in shared preferences, and is -1 when that
		// entry is absent.
		cate_Id = Session.getShared().getInt("Division", -1);
		user_type = Session.getUserType();
		menuList = new MenuList(this, cate_Id, user_type);
		menuList.initMenu(this, R.layout.activity_shop_details,
				new MenuList.ClickItem() {

					@Override
					public Bundle OnClick(String name, int item_id) {
						Bundle data = null;
						// Only these entries receive the shop and category ids; the other entries
						// get a null bundle.
						if (name == "SellOut Detail"
								|| name == "Employee List"
								|| name == "SellOut Chart" 
								|| name == "Display-Issue-Promotion") {
							data = new Bundle();
							// shop_Id stays -1 when the shop's row was not found or its id did not parse.
							data.putInt("shop_Id", shop_Id);
							data.putInt("cate_Id", cate_Id);
						}
						return data;
					}
				});
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		Intent myIntent = getIntent();
		Bundle b = myIntent.getExtras();
		if (b != null) {
			shop_code = b.getString("shop_code");
			controller = new ShopController(this);
			// Runs synchronously, so the views are filled before onCreate continues.
			runOnUiThread(this);
		}
		// This also covers missing extras: then shop_code stays null and the controller is never
		// created.
		if (shop_code == null || shop_code.isEmpty()) {
			finish();
		}
	}

	@Override
	public void run() {
		try {
			controller.getShopShopCode(shop_code, new ShopController.ForEach() {

				@Override
				public void Run(Cursor c) {
					TextView txtShopname = (TextView) findViewById(R.id.txtShopname);

					// getColumnIndex returns -1 for an absent column, so that view and the action
					// bar keep their previous text.
					int idx = c.getColumnIndex("shop_name");
					if (idx >= 0) {
						txtShopname.setText(c.getString(idx));
						getActionBar().setTitle(c.getString(idx));
					}

					TextView txtShopcode = (TextView) findViewById(R.id.txtShopcode);
					idx = c.getColumnIndex("shop_code");
					if (idx >= 0) {
						txtShopcode.setText(c.getString(idx));
					}

					TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
					idx = c.getColumnIndex("shop_address");
					if (idx >= 0) {
						txtAddress.setText(c.getString(idx));
						getActionBar().setSubtitle(c.getString(idx));
					}

					TextView txtDistrict = (TextView) findViewById(R.id.txtDistrict);
					idx = c.getColumnIndex("district_name");
					if (idx >= 0) {
						txtDistrict.setText(c.getString(idx));
					}

					TextView txtCity = (TextView) findViewById(R.id.txtCity);
					idx = c.getColumnIndex("location_name");
					if (idx >= 0) {
						txtCity.setText(c.getString(idx));
					}

					TextView txtLatitude = (TextView) findViewById(R.id.txtLatitude);
					idx = c.getColumnIndex("latitude");
					if (idx >= 0) {
						txtLatitude.setText(c.getString(idx));
					}

					TextView txtLongitude = (TextView) findViewById(R.id.txtLongitude);
					idx = c.getColumnIndex("longitude");
					if (idx >= 0) {
						txtLongitude.setText(c.getString(idx));
					}

					TextView txtContact = (TextView) findViewById(R.id.txtContact);
					idx = c.getColumnIndex("shop_contact");
					if (idx >= 0) {
						txtContact.setText(c.getString(idx));
					}

					TextView txtContactMobile = (TextView) findViewById(R.id.txtContactMobile);
					idx = c.getColumnIndex("shop_contact_mobile");
					if (idx >= 0) {
						txtContactMobile.setText(c.getString(idx));
					}
					idx = c.getColumnIndex("shop_Id");
					if (idx >= 0) {
						// A non-numeric id throws here; the empty catch in run swallows it, and
						// shop_Id keeps its earlier value.
						shop_Id = Integer.parseInt(c.getString(idx));
					}
				}
			});
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
		outState.putString(STATE_CONTENT_TEXT, mContentText);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home toggles the side menu instead of navigating up.
			menuList.ToggleMenu();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// The menu is closed before the default back handling finishes the activity.
		menuList.CloseMenu();
		super.onBackPressed();
	}
}
