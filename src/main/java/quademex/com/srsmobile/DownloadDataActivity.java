/*
 * Shows the shops chosen in DownloadActivity and downloads their images. onCreate reads the
 * SELECTED extra into ShopCode and uses it, together with the division, to filter the local shop
 * list. The download button hands the same ShopCode to DownloadImageService. DownloadShopsReceiver
 * updates the progress bar and reloads the list after every result.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopsListViewAdapter;
import quademex.com.controller.ShopController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.services.DownloadImageService;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadDataActivity extends SRSFragmentActivity
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener {

	private Button btnDownload;
	private ListView lvShops;
	private int cate_Id = -1;
	private ShopsListViewAdapter adapter;
	private ProgressBar progressBar1;
	private TextView txtSelected;
	private int region_Id=-1;
	private int user_type=1;
	/**
	 * Holds the quoted list built by DownloadActivity, such as 'A','B', or null when the activity
	 * starts without the extra.
	 */
	private String ShopCode=null;
	private ShopController controller = null;
	/**
	 * Built the same way as in DownloadActivity but filtered by ShopCode and cate_Id. The adapter
	 * gets no selection map, so rows here are display-only.
	 */
	private Runnable loadShops = new Runnable() {
		public void run() {
			try {
				progressBar1.setVisibility(View.VISIBLE);
				final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
				controller.getShops(ShopCode, cate_Id, new ShopController.ForEach(){
					@Override
					public void Run(Cursor c) {
						int colShopName = c.getColumnIndex("shop_name");
						int colShopCode = c.getColumnIndex("shop_code");
						int colShopId= c.getColumnIndex("shop_Id");
						Map<String, String> map = new HashMap<String, String>();						
						map.put("shop_code", c.getString(colShopCode));
						map.put("shop_Id", c.getString(colShopId));						
						map.put("Name", c.getString(colShopName));
						map.put("Avatar", "");						
						data.add(map);													
					}
				});
				adapter = new ShopsListViewAdapter(DownloadDataActivity.this,R.layout.activity_shoplist_item,data);
				lvShops.setAdapter(adapter);
			} catch (Exception ex) {
			}
			progressBar1.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_download);

		cate_Id = Session.getShared().getInt("Division", -1);
		region_Id =  Session.getShared().getInt("Region", -1);
		user_type=Session.getUserType();
		ShopCode=this.getIntent().getStringExtra("SELECTED");
		controller = new ShopController(this);
		btnDownload = (Button) findViewById(R.id.button1);
		btnDownload.setOnClickListener(this);
		
		lvShops = (ListView) findViewById(R.id.listView1);
		lvShops.setOnItemClickListener(this);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		txtSelected = (TextView) findViewById(R.id.textView1);

		runOnUiThread(loadShops);
	}

	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button1:
				// Same toggle as in DownloadActivity: an enabled click starts the service, and the
				// button stays disabled until progress reaches 100.
				if (btnDownload.isEnabled()) {
					progressBar1.setVisibility(View.VISIBLE);

					Intent iDownloadImages = new Intent(getApplicationContext(),
							DownloadImageService.class);
					iDownloadImages.putExtra("receiver",
							new DownloadShopsReceiver(Handler));
					iDownloadImages.putExtra("ShopCode",ShopCode);
					// The user type is sent as a String under "ismobile".
					iDownloadImages.putExtra("ismobile",String.valueOf(Session.getUserType()));
					startService(iDownloadImages);
					
				} else {
					progressBar1.setVisibility(View.GONE);
				}
				btnDownload.setEnabled(!btnDownload.isEnabled());
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, String> item = (Map<String, String>) adapter.getItem(position);
		
	}

	private class DownloadShopsReceiver extends ResultReceiver {

		public DownloadShopsReceiver(Handler Handler) {			
			super(Handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Only 1010 carries progress; at 100 the bar is hidden and the button is enabled
			// again.
			if (resultCode == 1010) {
				int progress= resultData.getInt("progress");
				progressBar1.setProgress(progress);					
				if(progress==100){
					progressBar1.setVisibility(View.GONE);
					btnDownload.setEnabled(true);					
				}				
			}
			// Runs for every result code, so the list is rebuilt on each progress report, not only
			// at the end.
			DownloadDataActivity.this.runOnUiThread(loadShops);
		}
	}
}
