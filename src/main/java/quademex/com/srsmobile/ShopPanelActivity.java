/*
 * Shows one shop's panel: a grid of action tiles, a division spinner, and an action bar titled
 * with the shop's name and address. The shop id and code arrive as intent extras, and the shop's
 * name and address are read through ShopController. Tapping a tile calls its click listener, which
 * mostly starts another activity with the shop fields and the selected division id as extras.
 * Several tiles refuse to act while Cate_ID is still -1, and some also require an attendance
 * record for today. The side menu is opened and closed from the action bar home button and from
 * back presses.
 */
package quademex.com.srsmobile;

import quademex.com.controller.AttendenceController;
import quademex.com.controller.CategoryController;
import quademex.com.controller.ShopController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.Category;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.MenuList;
import quademex.com.libraries.Utility;
import quademex.com.srsmobile.charts.MessagesSalesWeeklyByShopChart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import vn.com.quademex.library.core.Helper;

public class ShopPanelActivity extends SRSFragmentActivity {

	Spinner spnCate;
	/**
	 * Selected division id, where -1 means none is chosen. Many tile handlers show a toast and
	 * stop while it is -1, and it changes only when the spinner reports a selection.
	 */
	private int Cate_ID = -1;
	private int Shop_ID = 0;
	private String Shop_Code = null;
	
	/**
	 * Filled by the shop lookup callback in onCreate and passed on as extras, so it is null until
	 * that callback has run.
	 */
	private String Shop_Name = null;
	private String Shop_Address = null;
	/**
	 * Built at the end of onCreate and shown only by the RIS tile. It is not cancelable, so it
	 * stays up until the RIS thread posts its dismissal.
	 */
	ProgressDialog progress = null;
	
	
	/** Menu and spinder **/
	private ShopController controller;
	
	private CategoryController CateController;
	private MenuList menuList;
	private Utility.SpinAdapter spinadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(savedInstanceState != null){
			// Restores the values that onSaveInstanceState writes under the same keys, so both
			// survive recreation of the activity.
			mActivePosition = savedInstanceState.getInt(STATE_ACTIVE_POSITION);
			mContentText = savedInstanceState.getString(STATE_CONTENT_TEXT);
		}

		/** Menu List **/
		menuList = new MenuList(this);
		// This panel is not the main screen. Its menu item callback hands its shop to the shop's
		// reports.
		menuList.isMain = false;
		// The callback returns extras for the four named menu entries only and null for every
		// other entry. It reads Shop_ID and Cate_ID when an entry is clicked, not when the menu is
		// set up, so it sees the current division.
		menuList.initMenu(this, R.layout.activity_shop_panel, new MenuList.ClickItem() {			
			@Override
			public Bundle OnClick(String menuName, int position) {
				Bundle bundle = null;
				if (menuName == "SellOut Detail" || menuName == "Employee List"
						|| menuName == "SellOut Chart" || menuName == "Display-Issue-Promotion") {
					bundle = new Bundle();
					bundle.putInt("shop_Id", Shop_ID);
					bundle.putInt("cate_Id", Cate_ID);
				}
				return bundle;
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_menu_moreoverflow_normal_holo_light));

		Intent intent = getIntent();
		Bundle data = intent.getExtras();

		// getExtras is dereferenced directly, so this activity must be started with a bundle
		// holding shop_Id and shop_code. A missing shop_Id reads as 0.
		Shop_ID = data.getInt("shop_Id");
		Shop_Code = data.getString("shop_code");
		
		controller = new ShopController(this);

		// The tile listeners are instance fields initialized when the activity is constructed, so
		// they are already non-null when the adapter captures them here.
		adapter = new ImageAdapter();
		
		GridView gv = (GridView) findViewById(R.id.gridButton);
		imgV = (ImageView) findViewById(R.id.imageView1);
		imgV.setVisibility(View.GONE);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(adapter);
		
		// onCreate already runs on the UI thread, so the runnable runs immediately. The callback
		// reads shop_name and shop_address from the cursor it receives and puts them in the action
		// bar title and subtitle.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				controller.getShopShopCode(Shop_Code, new ShopController.ForEach() {					
					@Override
					public void Run(Cursor cursor) {

						int shopname = cursor.getColumnIndex("shop_name");
						int shopaddress = cursor.getColumnIndex("shop_address");
						
						Shop_Name = cursor.getString(shopname);
						Shop_Address = cursor.getString(shopaddress);

						getActionBar().setTitle(Shop_Name);
						getActionBar().setSubtitle(Shop_Address);
						
					}
				});
				
			}
		});
		

		spnCate = (Spinner)findViewById(R.id.spnDivision);
		
		// The spinner is hidden for position type 1 but is still filled and still sets Cate_ID, so
		// hidden users get a division id as well.
		if(Session.getPositionType() == 1)
		{
			spnCate.setVisibility(View.GONE);
		}
		else
		{
			spnCate.setVisibility(View.VISIBLE);
		}
		
		CateController = new CategoryController(this);
		// Must run before the selection read below, because the spinner only has items once
		// loadCategory has set its adapter.
		loadCategory(Shop_Code);
		spnCate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			    // Turns the string id stored by loadCategory back into an int. For example, a
			    // category with cate_Id 7 was stored as "7" and becomes Cate_ID 7 here.
			    Utility.SpinderSource spinderSource = spinadapter.getItem(pos);
			    Cate_ID = Integer.parseInt(spinderSource.get_id());
			}

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
		  try{  
		        // Takes the spinner's initial item without waiting for the listener. If
		        // loadCategory found no categories, the spinner has no adapter, getSelectedItem
		        // gives null and the cast call throws, so Cate_ID stays -1.
		        Cate_ID = Integer.parseInt(((Utility.SpinderSource)spnCate.getSelectedItem()).get_id());
		    } catch(Exception ex){
		        // no category selected, keep the default
		    }  
		progress = new ProgressDialog(this);  
		progress.setMessage("Loading ...");  
		progress.setIndeterminate(false);  
		progress.setCancelable(false);  
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		
		
		
	}


	/**
	 * Maps each Category to a spinner source with its cate_Id as a string and cate_name as the
	 * label, keeping list order. With a null or empty result nothing is set, and spinadapter stays
	 * null.
	 */
	private void loadCategory(String shopcode) {
		ArrayList<Category> datas = CateController.ByShop(shopcode);
		if(datas != null && datas.size() > 0) {
			
			Utility.SpinderSource[] sources = new Utility.SpinderSource[datas.size()];			
			for(int i = 0; i < datas.size(); i++) {
				sources[i] = new Utility().getSpinderSource();
				sources[i].set_id(String.valueOf(datas.get(i).cate_Id));
				sources[i].set_name(datas.get(i).cate_name);
			}	
			spinadapter = new Utility().getSpinAdapter(this, R.layout.spinder_item, sources);
			spnCate.setAdapter(spinadapter);
		}
	}
	
	private View.OnClickListener shopDetailsClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShopPanelActivity.this,ShopDetailsActivity.class);			
			intent.putExtra("cate_id", Cate_ID);
			intent.putExtra("shop_Id", Shop_ID);
			intent.putExtra("shop_code", Shop_Code);
			intent.putExtra("shop_name", Shop_Name);
			intent.putExtra("shop_address", Shop_Address);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener messages_weeklyClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShopPanelActivity.this,MessagesSelloutWeeklyByShopDetailsActivity.class);			
			intent.putExtra("cate_id", Cate_ID);
			intent.putExtra("shop_Id", Shop_ID);
			intent.putExtra("shop_code", Shop_Code);
			intent.putExtra("shop_name", Shop_Name);
			intent.putExtra("shop_address", Shop_Address);
			startActivity(intent);
		
		}
	};
	
	private View.OnClickListener shopDisplayClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Display, issue and promotion all open ShopOverviewActivity with the same extras and
			// differ only in the OVERVIEW value: 1 here, 2 for issues and 3 for promotion.
			if(Cate_ID == -1) {
				Toast.makeText(ShopPanelActivity.this, "Please choose division first.", Toast.LENGTH_SHORT).show();
				return;
			}

			if(checkAttendence())
			{
				Intent intent = new Intent(ShopPanelActivity.this,ShopOverviewActivity.class);			
				intent.putExtra("cate_id", Cate_ID);
				intent.putExtra("shop_Id", Shop_ID);
				intent.putExtra("shop_code", Shop_Code);
				intent.putExtra("shop_name", Shop_Name);
				intent.putExtra("shop_address", Shop_Address);
				intent.putExtra("OVERVIEW", 1);
				startActivity(intent);
			}			
		}
	};
	
	private View.OnClickListener shopPromotionClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(Cate_ID == -1) {
				Toast.makeText(ShopPanelActivity.this, "Please choose division first.", Toast.LENGTH_SHORT).show();
				return;
			}

			if(checkAttendence())
			{
				Intent intent = new Intent(ShopPanelActivity.this,ShopOverviewActivity.class);			
				intent.putExtra("cate_id", Cate_ID);
				intent.putExtra("shop_Id", Shop_ID);
				intent.putExtra("shop_code", Shop_Code);
				intent.putExtra("shop_name", Shop_Name);
				intent.putExtra("shop_address", Shop_Address);
				intent.putExtra("OVERVIEW", 3);
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener MonthlySelloutClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(Cate_ID == -1) {
				Toast.makeText(ShopPanelActivity.this, "Please choose division first.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(ShopPanelActivity.this,MessagesSelloutReportByValuesActivity.class);
			Bundle _data = new Bundle();
			intent.putExtras(_data);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener ChartSelloutClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(Cate_ID == -1) {
				Toast.makeText(ShopPanelActivity.this, "Please choose division first.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The chart covers a range from a date fixed in code up to now. to_date is read before
			// calendar.set changes the same Calendar, so it keeps the current time.
			MessagesSalesWeeklyByShopChart demo = new MessagesSalesWeeklyByShopChart(getApplicationContext(), Handler);
			Calendar calendar=Calendar.getInstance();
			Date to_date=calendar.getTime();
			calendar.set(2013, 9, 1);
			Date from_date=calendar.getTime();
          		
			demo.showChart(Cate_ID, Shop_ID, from_date,to_date);
			
		}
	};

	private View.OnClickListener WorkingAttendaceClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(Cate_ID==-1){
				Toast.makeText(ShopPanelActivity.this, "Please choose division first.", Toast.LENGTH_SHORT).show();
			}else{
					Intent intent = new Intent(ShopPanelActivity.this,Vip_EmployeeWorkingPlanActivity.class);
					intent.putExtra("shop_code", Shop_Code);			
					intent.putExtra("shop_Id", Shop_ID);
					Calendar c = Calendar.getInstance(); 
					// Year and week number are joined with no padding. A four-digit year followed
					// by week 5 gives five characters, while week 12 gives six.
					final String weekOfYear = c.get(Calendar.YEAR) +""+ c.get(Calendar.WEEK_OF_YEAR);
					intent.putExtra("weekOfYear",weekOfYear);
					startActivity(intent);
				}						
		}
	};
	
	/**
	 * Opens the same screen as WorkingAttendaceClick but skips the division check. It is the
	 * attendance tile for position types other than 1 and 2.
	 */
	private View.OnClickListener VipAttendaceClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(ShopPanelActivity.this,Vip_EmployeeWorkingPlanActivity.class);
			intent.putExtra("shop_code", Shop_Code);			
			intent.putExtra("shop_Id", Shop_ID);
			Calendar c = Calendar.getInstance(); 
			final String weekOfYear = c.get(Calendar.YEAR) +""+ c.get(Calendar.WEEK_OF_YEAR);
			intent.putExtra("weekOfYear",weekOfYear);
			startActivity(intent);
					
		}
	};
	
	
	private View.OnClickListener shopIssueClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(Cate_ID == -1) {
				Toast.makeText(ShopPanelActivity.this, "Please choose division first.", Toast.LENGTH_SHORT).show();
				return;
			}

			// Check attendence
			if(checkAttendence())
			{
				Intent intent = new Intent(ShopPanelActivity.this,ShopOverviewActivity.class);			
				intent.putExtra("cate_id", Cate_ID);
				intent.putExtra("shop_Id", Shop_ID);
				intent.putExtra("shop_code", Shop_Code);
				intent.putExtra("shop_name", Shop_Name);
				intent.putExtra("shop_address", Shop_Address);
				intent.putExtra("OVERVIEW", 2);
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener shopMapsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// Goes ahead only when both the GPS and network location providers are on and Helper
			// reports mobile data or Wi-Fi. Otherwise it shows a toast and a dialog that offers
			// location settings.
			if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					|| (!vn.com.quademex.library.core.Helper.isMobileAvailable(getApplicationContext()) && !vn.com.quademex.library.core.Helper.isWifiAvailable(getApplicationContext()))){
				Toast.makeText(ShopPanelActivity.this, "Please, enable 3G/gps/network local first.", Toast.LENGTH_LONG).show();
				buildAlertMessageNoGps();
			}else{
				Intent intent = new Intent(ShopPanelActivity.this,AttendanceActivity.class);			
				intent.putExtra("cate_id", Cate_ID);
				intent.putExtra("shop_Id", Shop_ID);
				intent.putExtra("shop_code", Shop_Code);
				intent.putExtra("shop_name", Shop_Name);
				intent.putExtra("shop_address", Shop_Address);
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener shopSellOutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShopPanelActivity.this,SelloutReportActivity.class);			
			intent.putExtra("cate_id", Cate_ID);
			intent.putExtra("shop_Id", Shop_ID);
			intent.putExtra("shop_code", Shop_Code);
			intent.putExtra("shop_name", Shop_Name);
			intent.putExtra("shop_address", Shop_Address);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener SheflshareClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShopPanelActivity.this,SelloutReportActivity.class);			
			intent.putExtra("cate_id", Cate_ID);
			intent.putExtra("shop_Id", Shop_ID);
			intent.putExtra("shop_code", Shop_Code);
		}
	};
	
	private View.OnClickListener EmpInfoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShopPanelActivity.this,EmployeeListActivity.class);			
			intent.putExtra("cate_id", Cate_ID);
			intent.putExtra("shop_Id", Shop_ID);
			intent.putExtra("shop_code", Shop_Code);
			intent.putExtra("shop_name", Shop_Name);
			intent.putExtra("shop_address", Shop_Address);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener RISClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(Cate_ID == -1) {
				Toast.makeText(ShopPanelActivity.this, "Please choose division first.", Toast.LENGTH_SHORT).show();
				return;
			}

			// Check attendence
			if(checkAttendence())
			{				
				// The progress dialog is shown on the UI thread before the worker thread starts.
				// The dismissal is posted back through Handler because the dialog must be touched
				// from the thread that owns it.
				progress.show();
			   	new Thread(){
			   	    @Override
			   	    public void run(){
			   			Intent intent = new Intent(ShopPanelActivity.this,RIS.class);			
			   			intent.putExtra("cate_id", Cate_ID);
			   			intent.putExtra("shop_Id", Shop_ID);
			   			intent.putExtra("shop_code", Shop_Code);
			   			intent.putExtra("type", "RIS");
			   			intent.putExtra("shop_name", Shop_Name);
			   			intent.putExtra("shop_address", Shop_Address);
			   			startActivity(intent);
			   			Handler.post(new Runnable(){ 
			   	                    @Override
			   	                    public void run(){ 
			   	                    		progress.dismiss();
			   	                } 
			   	            });                  
			   	    }
			   	}.start();
			}
		}
	};
	/**
	 * Counts the check records stored for this shop code at the current server time. A count of 0
	 * shows a toast and returns false, which stops the display, issue, promotion and RIS tiles.
	 */
	public boolean checkAttendence(){
		    AttendenceController controler = new AttendenceController(getApplicationContext());
		    if(controler.countCheckToday(Shop_Code,HTTPHelper.getServerTime(getApplicationContext(), false))==0){
		    	Toast toast = Toast.makeText(getApplicationContext(), "Bạn chưa chấm công.", 10);
		    	toast.show();
		    	return false;
		    }
			return true;
	}
   
	/**
	 * Acts as both the grid's data source and its click listener, so a tap at a position calls the
	 * listener stored in the same ViewHolder that drew that tile.
	 */
	private class ImageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		private LayoutInflater mInflater;
		
		private ArrayList<ViewHolder> data = new ArrayList<ViewHolder>();
		
		public ImageAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			data.add(new ViewHolder(R.drawable.ic_stock_view_details, getString(R.string.lbl_shop_details), shopDetailsClick));
			// Tiles depend on the session's position type. Every type gets shop details first.
			// Type 1 adds attendance through shopMapsClick. Type 2 adds attendance, display,
			// issue, promotion and RIS. Any other type adds the VIP attendance screen and weekly
			// sell-out.
			if(Session.getPositionType() == 1){
				data.add(new ViewHolder(R.drawable.attendence_time, getString(R.string.lbl_attendence), shopMapsClick));
			}
			else if(Session.getPositionType() == 2) {
				data.add(new ViewHolder(R.drawable.attendence_time, getString(R.string.lbl_attendence), shopMapsClick));
				data.add(new ViewHolder(R.drawable.folder_image, getString(R.string.lbl_shop_display), shopDisplayClick));
				data.add(new ViewHolder(R.drawable.shop_issues, getString(R.string.lbl_shop_issue), shopIssueClick));
				data.add(new ViewHolder(R.drawable.advertisment, getString(R.string.lbl_shop_promotion), shopPromotionClick));
				data.add(new ViewHolder(R.drawable.rislogo, getString(R.string.lbl_ris), RISClick));				
			} else {
				data.add(new ViewHolder(R.drawable.attendence_time, getString(R.string.lbl_attendence), VipAttendaceClick));
				data.add(new ViewHolder(R.drawable.ic_chart, "Weekly Sell-out", messages_weeklyClick));
			}
		}
		
		/**
		 * Replaces the whole tile list and redraws the grid. Passing null makes getCount return 0,
		 * so the grid shows no tiles.
		 */
		public void setData(ArrayList<ViewHolder> data) {
			this.data = data;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (data != null ? data.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {				                   
			// Recycled views are reused and only their label and image are reset. The bitmap is
			// decoded from resources again on every call.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.gridview_button_image, null);		
			}
		
			ImageView imageview = (ImageView) convertView.findViewById(R.id.imageView1);
		    TextView lableview = (TextView) convertView.findViewById(R.id.textView1);
		        
		    lableview.setText(data.get(position).label);
		        
		    // decodeResource gives null when the resource cannot be decoded. In that case a reused
		    // view keeps whatever image it showed before.
		    Bitmap img = BitmapFactory.decodeResource(getResources(), data.get(position).image);
		    if(img != null) {
		    	imageview.setImageBitmap(img);
		    }
		    
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tiles built with a null listener do nothing when tapped, and the tapped grid cell is
			// passed on as the view.
			if(data.get(position).Listener != null) {
				data.get(position).Listener.onClick(view);
			}
		}
	}
	
	/**
	 * Holds the data for one tile: its drawable id, its label and its action. Only the listener is
	 * final, and the image and label fields are fixed by the constructor in practice.
	 */
	private class ViewHolder {
		public int image = 0;
		public String label = "";
		public final View.OnClickListener Listener;
		
		public ViewHolder(int image, String label, View.OnClickListener listener) {
			this.image = image;
			this.label = label;
			this.Listener = listener;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The side menu is closed before the default back handling finishes or leaves the
		// activity.
		menuList.CloseMenu();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case android.R.id.home: {
			// The home button toggles the side menu instead of navigating up, which matches the
			// overflow icon set in onCreate. All other items go to the superclass.
			menuList.ToggleMenu();
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	private static final String STATE_ACTIVE_POSITION = "net.simonvt.menudrawer.samples.ContentSample.activePosition";
    private static final String STATE_CONTENT_TEXT = "net.simonvt.menudrawer.samples.ContentSample.contentText";

    private int mActivePosition = -1;
	ImageView imgV;
	private ImageAdapter adapter;
	private String mContentText;
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back from savedInstanceState.
        outState.putInt(STATE_ACTIVE_POSITION, mActivePosition);
        outState.putString(STATE_CONTENT_TEXT, mContentText);
    }
	
	/**
	 * Yes opens the system location source settings, and No only closes the dialog. The dialog
	 * cannot be dismissed by tapping outside it or pressing back.
	 */
	private void buildAlertMessageNoGps() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
	           .setCancelable(false)
	           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                   startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	               }
	           })
	           .setNegativeButton("No", new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	                    dialog.cancel();
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}


}
