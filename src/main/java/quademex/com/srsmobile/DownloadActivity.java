/*
 * Lets the user fetch the shop list from the server and pick the shops whose data should be
 * downloaded next. onCreate reads division, region and user type from Session, then fills the list
 * from the local ShopController. Taps toggle entries in _Slectecd, and displaySelected shows the
 * count and the data button. The shops button starts LoadShopsService, and DownloadShopsReceiver
 * starts further services by result code, reloading the list once progress reaches 100. The data
 * button passes the selected codes to DownloadDataActivity as a quoted, comma-separated list.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopsListViewAdapter;
import quademex.com.controller.ShopController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.services.DownloadRISService;
import quademex.com.services.DownloadShopOverviewService;
import quademex.com.services.DownloadShopPromotionService;
import quademex.com.services.LoadShopsService;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadActivity extends SRSFragmentActivity
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener {

	private Button btnDownloadData;
	private Button btnDownloadShops;
	private ListView lvShops;
	private int cate_Id = -1;
	private ShopsListViewAdapter adapter;
	private ProgressBar progressBar1;
	private TextView txtSelected;
	private int region_Id=-1;
	private int user_type=1;
	private ShopController controller = null;
	/**
	 * Selection state keyed by shop_code; a false value means deselected, so counts must check
	 * values, not size. The adapter receives this same map object, and onItemClick changes it.
	 */
	private HashMap<String,Boolean> _Slectecd=new HashMap<String,Boolean>();

	/**
	 * Selection is cleared first because codes from the previous list may no longer exist. Any
	 * exception skips setting the adapter, but the progress bar is still hidden after the try.
	 */
	private Runnable loadShops = new Runnable() {
		public void run() {
			try {
				progressBar1.setVisibility(View.VISIBLE);
				final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
				_Slectecd.clear();
				displaySelected();
				// Both filters are null here; the callback runs once per cursor row and adds one
				// map per shop.
				controller.getShops(null, null, new ShopController.ForEach(){
					@Override
					public void Run(Cursor c) {
						int colShopName = c.getColumnIndex("shop_name");
						int colShopCode = c.getColumnIndex("shop_code");
						int colShopId= c.getColumnIndex("shop_Id");
						c.getColumnIndex("visit_type");
						Map<String, String> map = new HashMap<String, String>();						
						map.put("shop_code", c.getString(colShopCode));
						map.put("shop_Id", c.getString(colShopId));						
						map.put("Name", c.getString(colShopName));
						map.put("Avatar", "");						
						data.add(map);													
					}
				});
				adapter = new ShopsListViewAdapter(DownloadActivity.this,R.layout.activity_shoplist_item,data,_Slectecd);
				lvShops.setAdapter(adapter);
			} catch (Exception ex) {
			}
			progressBar1.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		cate_Id = Session.getShared().getInt("Division", -1);
		region_Id =  Session.getShared().getInt("Region", -1);
		user_type=Session.getUserType();

		controller = new ShopController(this);
		btnDownloadData = (Button) findViewById(R.id.button2);
		btnDownloadData.setOnClickListener(this);
		btnDownloadShops = (Button) findViewById(R.id.button1);
		btnDownloadShops.setOnClickListener(this);
		lvShops = (ListView) findViewById(R.id.listView1);
		lvShops.setOnItemClickListener(this);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		txtSelected = (TextView) findViewById(R.id.textView1);

		// onCreate runs on the main thread, so runOnUiThread runs loadShops at once instead of
		// queuing it.
		runOnUiThread(loadShops);
	}

	
	
	/**
	 * Counts true entries only; zero hides both the label and the data button, so the data button
	 * is shown only while at least one shop is chosen. For example, {A=true, B=false} shows
	 * "Items: 1".
	 */
	private void displaySelected() {
		int _Count = 0;
		for (String code : _Slectecd.keySet()) {
			if (_Slectecd.get(code) == true)
				_Count++;
		}
		if (_Count == 0) {
			txtSelected.setVisibility(View.GONE);
			btnDownloadData.setVisibility(View.GONE);
		} else {
			txtSelected.setText("Items: " + _Count);
			txtSelected.setVisibility(View.VISIBLE);
			btnDownloadData.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Wraps each selected code in single quotes and drops the trailing comma, so A and B give
	 * 'A','B', in HashMap iteration order. It returns null when nothing is selected, which onClick
	 * treats as nothing to send.
	 */
	private String getSelected(){
		String _Code="";
		for (String code : _Slectecd.keySet()) {
			if (_Slectecd.get(code) == true){
				_Code += "'" + code+"',";
			}										
		}
		if(_Code.endsWith(",")){
			_Code=_Code.substring(0,_Code.length()-1);
		}
		if(_Code.length()<=0){
			_Code=null;
		}
		return _Code;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button2:
			{
				String _codes=getSelected();
				if(_codes!=null && _codes.length()>0){
					Intent iDownloadData = new Intent(this,DownloadDataActivity.class);
					iDownloadData.putExtra("region_Id", region_Id);
					iDownloadData.putExtra("usertype", user_type);
					iDownloadData.putExtra("SELECTED", _codes);
					startActivity(iDownloadData);					
				}
			}
				break;
			case R.id.button1:
				// The enabled state acts as a toggle: a click while enabled starts
				// LoadShopsService, and the setEnabled below then disables the button until the
				// receiver turns it back on.
				if (btnDownloadShops.isEnabled()) {
					progressBar1.setVisibility(View.VISIBLE);
					Intent iLoadShops = new Intent(DownloadActivity.this,
							LoadShopsService.class);
					// The receiver travels in the intent so the service can report back; the
					// Handler given decides the thread that runs onReceiveResult.
					iLoadShops.putExtra("receiver", new DownloadShopsReceiver(
							Handler));
					iLoadShops.putExtra("region_Id", region_Id);
				    iLoadShops.putExtra("cate_id", String.valueOf(cate_Id));
					iLoadShops.putExtra("usertype", user_type);
					startService(iLoadShops);
				} else {
					progressBar1.setVisibility(View.GONE);
				}
				btnDownloadShops.setEnabled(!btnDownloadShops.isEnabled());
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String code = ((Map<String, String>) adapter.getItem(position)).get("shop_code");
		// Boolean.TRUE.equals treats a missing key as false, so the first tap selects a shop and
		// the second deselects it.
		_Slectecd.put(code, !Boolean.TRUE.equals(_Slectecd.get(code)));
		adapter.notifyDataSetChanged();
		displaySelected();
	}

	/**
	 * Each service in the chain gets a fresh receiver of this class, so every result returns to
	 * the same onReceiveResult.
	 */
	private class DownloadShopsReceiver extends ResultReceiver {

		public DownloadShopsReceiver(Handler Handler) {			
			super(Handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
				// The error key is checked before the result code, so an error stops the chain
				// whatever code came with it and re-enables the shops button.
				if(resultData.containsKey("error")){
					Toast.makeText(DownloadActivity.this.getApplicationContext(), "Error: "+ resultData.getString("error"), Toast.LENGTH_LONG).show(); 
					progressBar1.setVisibility(View.GONE);
					btnDownloadShops.setEnabled(true);
				}else if (resultCode == 8344) {
					Intent i = new Intent(getApplicationContext(),
							DownloadRISService.class);
					i.putExtra("receiver", new DownloadShopsReceiver(Handler));
					DownloadActivity.this.startService(i);
				} else if (resultCode == 1020) {
					Intent i = new Intent(getApplicationContext(),DownloadShopPromotionService.class);
					i.putExtra("receiver", new DownloadShopsReceiver(Handler));
					DownloadActivity.this.startService(i);
				}
				else if (resultCode == 1040) {
					Intent i = new Intent(getApplicationContext(),DownloadShopOverviewService.class);
					i.putExtra("receiver", new DownloadShopsReceiver(Handler));
					i.putExtra("cate_id", cate_Id);
					DownloadActivity.this.startService(i);
				}else if (resultCode == 1000) {
					// Only code 1000 carries progress; at exactly 100 the download is treated as
					// done and the list is rebuilt from the local store.
					int progress= resultData.getInt("progress");
					progressBar1.setProgress(progress);					
					if(progress==100){
						progressBar1.setVisibility(View.GONE);
						btnDownloadShops.setEnabled(true);
						runOnUiThread(loadShops);
					}
					
				}
		}
	}
}
