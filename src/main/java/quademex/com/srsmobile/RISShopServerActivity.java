/*
 * Downloads the shops with RIS reports that match the date range, shop code, category and region
 * from the extras, and opens RIS in server mode for a tapped shop. onCreate sets up the list and
 * progress dialog, then starts a thread running GetData. GetData posts the filters with the
 * session user type, parses the reply through getArrayShop and hands it to setAdapter. setAdapter
 * posts the adapter change through Handler, so arrShopRIS is written on the worker thread and read
 * on the UI thread.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopRISListAdapter;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.ShopInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;
import quademex.com.libraries.Utility;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RISShopServerActivity extends SRSFragmentActivity implements
		TextWatcher {

	private HTTPHelper httphelper;
	private int Cate_ID = 0;
	private int Shop_ID = 0;
	private String FromDate = null;
	private String ToDate = null;
	private String ShopCode = null;
	private int Region_ID = 0;
	private int User_Id = -1;

	// view
	ListView lstView;
	private Utility utility;
	private ShopRISListAdapter RISAdapter;
	private Bundle bundle;
	ProgressDialog progress = null;
	private int Position = 0;

	// array
	private ArrayList<ShopInfo> arrShopRIS = new ArrayList<ShopInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risshop_server);

		// list view
		lstView = (ListView) findViewById(R.id.list_ris_shop_server);
		// is_server set to 1 makes RIS load questions from the server, hide its lock button and
		// skip temp data; shop_Id goes through the same long-to-int parse as in RISResultActivity.
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				Position = position;
				progress.show();
				new Thread() {
					@Override
					public void run() {
						Intent intent = new Intent(RISShopServerActivity.this,
								RIS.class);
						String shopcode = arrShopRIS.get(Position)
								.getShop_code();
						String date_check = arrShopRIS.get(Position)
								.getDatecheck();
						long shop_Id = arrShopRIS.get(Position).getShop_Id();
						intent.putExtra("cate_id", Cate_ID);
						intent.putExtra("shop_Id",
								Integer.parseInt(String.valueOf(shop_Id)));
						intent.putExtra("is_server", 1);
						intent.putExtra("shop_code", shopcode);
						intent.putExtra("date_check", date_check);
						intent.putExtra("type", "RIS");
						startActivity(intent);
						progress.dismiss();
					}
				}.start();
			}
		});

		// utility
		utility = new Utility();

		// HTTPHelper
		httphelper = new HTTPHelper(this);

		// Get data from last activity
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		// Absent int extras give 0 and absent strings give null; these are the values GetData
		// sends.
		Cate_ID = data.getInt("cate_id");
		ShopCode = data.getString("shop_code");
		Region_ID = data.getInt("region_Id");
		FromDate = data.getString("FromDate");
		ToDate = data.getString("ToDate");
		getActionBar().setTitle("List Shop RIS");
		progress = new ProgressDialog(this);
		progress.setMessage("Loading ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// GetData runs on its own thread so the request is not made on the UI thread.
		new Thread() {
			@Override
			public void run() {
				GetData();
			}
		}.start();
	}

	/**
	 * Runs on the thread onCreate starts for it, off the UI thread, and waits up to 15 seconds for
	 * the server. An empty or null response gives the adapter a null list. A JSON parse error
	 * leaves the previous list and adapter unchanged.
	 */
	public void GetData() {
		ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
		_lstPara.add(new ParamaterInfo("KEY_FUNCTION", "RISREPORT"));
		_lstPara.add(new ParamaterInfo("from_date", FromDate));
		_lstPara.add(new ParamaterInfo("to_date", ToDate));
		_lstPara.add(new ParamaterInfo("shop_code", ShopCode));
		_lstPara.add(new ParamaterInfo("cate_Id", Cate_ID));
		_lstPara.add(new ParamaterInfo("region_Id", Region_ID));
		_lstPara.add(new ParamaterInfo("type", "RIS"));
		int user_type = Session.getUserType();
		_lstPara.add(new ParamaterInfo("usertype", user_type));
		try {
			httphelper.setTimeout(15000);
			String strRIS = httphelper
					.post("https://service.example/ShopListRIS.ashx",
							_lstPara);
			// This branch still calls setAdapter, so the list gets an adapter over null, and it is
			// the only path in GetData that dismisses the progress dialog.
			if (strRIS == null || strRIS.isEmpty() || strRIS == "") {
				arrShopRIS = null;
				setAdapter();
				progress.dismiss();
				return;
			}
			try {
				JSONArray jsRIS = new JSONArray(strRIS);
				arrShopRIS = getArrayShop(jsRIS);
				setAdapter();
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}

		} catch (Exception ex) {
			Log.e("RIS", ex.toString(), ex);
		}
	}

	/**
	 * The adapter is built inside the Runnable, so it reads arrShopRIS when the post runs, not
	 * when setAdapter is called.
	 */
	public void setAdapter() {
		// called from GetData's thread: the list is set on the UI thread
		Handler.post(new Runnable() {
			@Override
			public void run() {
				// pass context and data to the adapter
				RISAdapter = new ShopRISListAdapter(RISShopServerActivity.this, Cate_ID, 1,
						R.layout.listview_ris, arrShopRIS);
				// attach the adapter to the ListView
				lstView.setAdapter(RISAdapter);
			}
		});
	}

	/**
	 * Each element needs shop_Id as a numeric string plus shop_code, shop_short_name (stored as
	 * the name) and date_check; "shop_Id":"15" gives 15. A JSONException ends the loop and returns
	 * the shops read so far.
	 */
	public ArrayList<ShopInfo> getArrayShop(JSONArray shops) {
		ArrayList<ShopInfo> tmpShop = new ArrayList<ShopInfo>();
		try {
			for (int i = 0; i < shops.length(); i++) {
				JSONObject s = shops.getJSONObject(i);
				ShopInfo info = new ShopInfo();
				info.setShop_Id(Integer.parseInt(s.getString("shop_Id")));
				info.setShop_code(s.getString("shop_code"));
				info.setShop_name(s.getString("shop_short_name"));
				info.setDatecheck(s.getString("date_check"));
				tmpShop.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tmpShop;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
