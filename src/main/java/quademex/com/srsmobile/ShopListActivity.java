/*
 * Lists the locally stored shops grouped under region header rows, with search filtering. A tapped
 * shop opens its panel or, when the screen is started with CHILD, is ticked so its code can be
 * returned. onCreate restores two saved values, reads CHILD, sets up the views and a spinner and
 * posts loadShops. loadShops builds row maps from the controller's shop list and visit types and
 * binds them together with the shared selected map. Refresh starts LoadShopsService, whose
 * DownloadShopsReceiver rebuilds the list, and Save joins the ticked codes into the SELECTED
 * result and finishes.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopsListViewAdapter;
import quademex.com.controller.ShopController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.ShopInfo;
import quademex.com.libraries.MenuList;
import quademex.com.services.LoadShopsService;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopListActivity extends SRSFragmentActivity implements AdapterView.OnItemClickListener, TextWatcher {

	/**
	 * Bundle keys under which the active position and content text are read back.
	 */
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
	private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";

	private MenuList menuList;
	private ShopController controller = null;
	private ShopsListViewAdapter adapter;
	private TextView txtSearch = null;
	private ListView lv_data = null;
	private ProgressDialog progress = null;
	private String mContentText;
	private boolean isChild = false;
	/**
	 * Maps each shop code to its ticked flag; the adapter gets the same map, and Save reads it.
	 */
	private HashMap<String, Boolean> selected = new HashMap<String, Boolean>();
	private int mActivePosition = -1;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle inState) {
		super.onCreate(inState);

		// Saved values exist only when the activity is being recreated.
		if (inState != null) {
			mActivePosition = inState.getInt(STATE_ACTIVE_POSITION);
			mContentText = inState.getString(STATE_CONTENT_TEXT);
		}
		this.setContentView(R.layout.activity_shoplist);
		// CHILD puts onCreateOptionsMenu, onItemClick and onMenuItemSelected into picking mode.
		isChild = getIntent().getBooleanExtra("CHILD", false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		controller = new ShopController(this);
		lv_data = (ListView) this.findViewById(R.id.lv_Shops);
		txtSearch = (TextView) this.findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(this);
		
		progress = new ProgressDialog(this);
		progress.setMessage("Updating ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		// The list is built at once from the local store, without waiting for a download.
		runOnUiThread(loadShops);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Started with CHILD (to pick shops for a result), the menu shows "Save".
		if (isChild) {
			menu.add("Save");
		} else {
			menu.add("Refresh");
		}
		return super.onCreateOptionsMenu(menu);
	}
	

	private class DownloadShopsReceiver extends ResultReceiver {
		public DownloadShopsReceiver(Handler handler) {
			super(handler);

		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Progress reports move the spinner, and 100 closes it.
			if (resultCode == LoadShopsService.UPDATE_PROGRESS) {
				int progressValue = resultData.getInt("progress");
				progress.setProgress(progressValue);
				if (progressValue == 100) {
					progress.dismiss();
				}
			}
			 // Any result code triggers a rebuild from the local store.
			 runOnUiThread(loadShops);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		Map<String, String> item = (Map<String, String>) adapter.getItem(index);
		// Region header rows carry a Header key, so tapping them does nothing.
		if (!item.containsKey("Header")) {
			// Picking shops, a tap selects or unselects the shop.
			if (isChild) {
				// A code not yet in the map counts as unselected, so the first tap sets it to true
				// and the next one sets it back to false.
				selected.put(item.get("shop_code"), !Boolean.TRUE.equals(selected.get(item.get("shop_code"))));
				adapter.notifyDataSetChanged();
				return;
			}
			Intent intentDetails;
			// Position types 1 and 2 open the standard panel, and any other type opens the vip
			// panel.
			if(Session.getPositionType() == 1 || Session.getPositionType() == 2){
				intentDetails = new Intent(this, ShopPanelActivity.class);
			}
			else{
				intentDetails = new Intent(this, quademex.com.controls.vip.ShopPanelActivity.class);
			}
			
			Bundle extras = new Bundle();
			extras.putString("shop_code", item.get("shop_code"));
			// shop_Id is kept as a string in the row map and parsed back here.
			extras.putInt("shop_Id", Integer.parseInt(item.get("shop_Id")));
			intentDetails.putExtras(extras);
			this.startActivity(intentDetails);
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Save hands the selected codes back as SELECTED, e.g. 'A1','B2'.
		if (isChild && "Save".equals(item.getTitle())) {
			String codes = "";
			// Only codes flagged true are joined, in HashMap order rather than list order; with
			// nothing ticked the result is an empty string.
			for (String code : selected.keySet())
				if (selected.get(code))
					codes += (codes.length() > 0 ? "," : "") + "'" + code + "'";
			setResult(RESULT_OK, new Intent().putExtra("SELECTED", codes));
			finish();
		} else if ("Refresh".equals(item.getTitle())) {
			// Reloads the shops as Load Data does; DownloadShopsReceiver follows the progress.
			progress.show();
			Intent intent = new Intent(this, LoadShopsService.class);
			intent.putExtra("receiver", new DownloadShopsReceiver(Handler));
			intent.putExtra("region_Id", Session.getShared().getInt("Region", -1));
			// Unlike region and user type, the division goes out as a string under cate_id.
			intent.putExtra("cate_id", String.valueOf(Session.getShared().getInt("Division", -1)));
			intent.putExtra("usertype", Session.getUserType());
			startService(intent);
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text typed before loadShops has built an adapter is ignored.
		if (adapter != null) {
			CharSequence textSearch = txtSearch.getText();
			adapter.getFilter().filter(textSearch);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	

	// Builds the shop list grouped under region header rows
	private Runnable loadShops = new Runnable() {
		@Override
		public void run() {
			try {
				ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
				Map<String, ArrayList<String>> visits = controller.getVisitTypes();
				ArrayList<ShopInfo> arrShops = controller.getShopList();
				ArrayList<String> regions = new ArrayList<String>();
				// A null or empty shop list still leads to an adapter, one with no rows.
				if(arrShops != null && arrShops.size() > 0){
					for (ShopInfo info : arrShops) {
						// A header is added the first time a region name appears, so a shop whose
						// region was seen earlier still lands at the current end of the list; the
						// grouping holds only if getShopList returns shops ordered by region.
						if(!regions.contains(info.getRegion_name())){
							regions.add(info.getRegion_name());
							Map<String, String> region = new HashMap<String, String>();
							region.put("Header", "1");
							region.put("Name", info.getRegion_name());
							data.add(region);
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("shop_code", info.getShop_code());
						map.put("shop_Id", String.valueOf(info.getShop_Id()));
						map.put("Name", info.getShop_name());
						map.put("Region", info.getRegion_name());
						map.put("Channel", info.getChannel_name());
						map.put("Avatar", "");
						// Visit types appear only for position type 2; for example, the list [V1,
						// V2] becomes "V1 V2 " with a trailing space.
						if(Session.getPositionType() == 2 && visits.containsKey(info.getShop_code())){
							String visit = "";
							for(String item : visits.get(info.getShop_code()))
							{
								visit += item + " ";
							}
							map.put("visit_type", visit);
						}						
						
						data.add(map);
					}
				}
				
				// The adapter gets the shared selected map that onItemClick changes.
				adapter = new ShopsListViewAdapter(ShopListActivity.this, R.layout.activity_shoplist_item, data, selected);
				lv_data.setAdapter(adapter);
				lv_data.setOnItemClickListener(ShopListActivity.this);
			} catch (Exception e) {
			}
			// Reached even if building the rows threw, in which case any earlier adapter stays in
			// place.
			progress.dismiss();
		}
	};
}
