/*
 * Runs a weekly dashboard screen that fetches report rows for a chosen year, period and division
 * and shows them in a pager page. On create it fills three spinners: the current user's local
 * categories as divisions, the current year and the five before it, and the periods 1 to
 * `periods`. Pressing filter reads the selections, shows a progress dialog and posts a runnable
 * that starts DownloadService with the url, result code, a receiver and the selected values. The
 * receiver parses the JSON array reply into listShops, adds the page and dismisses the dialog.
 * Fragments then read the rows through Load.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ViewPagerAdapter;
import quademex.com.Adapters.YAdapter;
import quademex.com.controller.CategoryController;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.Category;
import quademex.com.fragments.DashboardReportWeeklyFragment;
import quademex.com.libraries.Utility;
import quademex.com.services.DownloadService;
import quademex.com.srsmobile.interfaces.OnFragmentLoadData;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weekly dashboard by values: division, year and week are picked and the reply is shown by
 * DashboardReportWeeklyFragment. The sell-out reports extend it and set what differs in their
 * constructor: layout, url, result code, the period sent and its choices, the page and its title.
 */
public class DashboardReportWeeklyActivity extends SRSFragmentActivity implements OnFragmentLoadData {
	protected int layout = R.layout.activity_dashboard_report_weekly;
	protected String url = "https://dashboard.example/DashboardSalesFundamentals.ashx";
	/**
	 * Sent to DownloadService as resultCode; the receiver only handles replies carrying this same
	 * value.
	 */
	protected int code = 1003;
	/**
	 * Extra name under which the selected period number is sent.
	 */
	protected String periodKey = "endWeek";
	protected String periodName = "Week ";
	/**
	 * Number of entries in the period spinner; with 52 and "Week " they run from "Week 1" to "Week
	 * 52".
	 */
	protected int periods = 52;
	protected Class<? extends Fragment> page = DashboardReportWeeklyFragment.class;
	protected String pageTitle = "Dashboard weekly by values";
	private ViewPager pager;
    private ViewPagerAdapter pagerAdapter;
    private Button btn_filter;
    private Spinner sp_year;
    private Spinner sp_month;
    private Spinner sp_division;
    /**
     * Set by the filter click and read by ShopRunnable; month holds whatever period was picked,
     * whatever periodName says.
     */
    private int year;
    private int month;
    private int cate_Id;
    private ProgressDialog progress = null;
    private CategoryController CateController;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView, or Android throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(layout);    	
    	pager = (ViewPager)findViewById(R.id.pager);
    	pagerAdapter = new ViewPagerAdapter(this, pager);
    	btn_filter = (Button) findViewById(R.id.btn_filter);
    	
    	sp_division =(Spinner)findViewById(R.id.sp_division);
    	loadCategory();
    	
    	sp_year = (Spinner)findViewById(R.id.sp_year);
    	LoadYears();
    	
    	sp_month = (Spinner)findViewById(R.id.sp_month);
    	LoadMonths();
    	
    	progress = new ProgressDialog(this);
		progress.setMessage("Waiting ...");
		progress.setIndeterminate(false);
		// Not cancelable, so the dialog closes only through the receiver or onDestroy.
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	
    	btn_filter.setOnClickListener(new OnClickListener() {
			
			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				progress.show();
				// The casts hold because LoadYears and LoadMonths back these spinners with maps,
				// and loadCategory backs the division spinner with SpinderSource items.
				Map<String, String> yearSelected = (Map<String, String>)sp_year.getSelectedItem();
				Map<String, String> monthSelected = (Map<String, String>)sp_month.getSelectedItem();
				Utility.SpinderSource division = (Utility.SpinderSource)sp_division.getSelectedItem();
				
				// An empty spinner gives null, and the previous value, initially 0, is kept.
				if(yearSelected != null)
					year = Integer.parseInt(yearSelected.get("KEY"));
				if(monthSelected != null)
					month = Integer.parseInt(monthSelected.get("KEY"));
				
				// A user without local divisions has nothing to pick; -1 then means no division.
				cate_Id = division != null ? Integer.parseInt(division.get_id()) : -1;
							
				// A fresh adapter for each filter; the receiver adds the result page to it through
				// AddPage.
				pagerAdapter = new ViewPagerAdapter(DashboardReportWeeklyActivity.this, pager);
				// The download starts 100 ms later, on Handler, rather than inside the click.
				Handler.postDelayed(ShopRunnable, 100);
			}
		});
    }
    
    
    private Runnable ShopRunnable = new Runnable(){    	
		public void run() {
			  // Launching extras are added after resultCode, url and receiver, so a launching
			  // extra of the same name replaces them. Year, period, cate_id and usertype are put
			  // later and replace any launching value.
			  final Intent intent = new Intent(getBaseContext(), DownloadService.class);		
			  intent.putExtra("resultCode", code);
			  intent.putExtra("url", url);
			  intent.putExtra("receiver", receiver);
			  Bundle bundle = new Bundle();
			  if(getIntent().getExtras() != null)
				  bundle =  new Bundle(getIntent().getExtras());
			  intent.putExtras(bundle);
			  intent.putExtra("year", year);			  
			  intent.putExtra(periodKey, month);
			  intent.putExtra("cate_id", cate_Id);
			  intent.putExtra("usertype",Session.getUserType());
			  startService(intent);
			  // Rows from the previous filter are dropped as soon as the service has been started.
			  listShops.clear();
		  }
	};
	
	final ArrayList<Map<String,String>> listShops = new ArrayList<Map<String,String>>();
	/**
	 * Callbacks from the service are delivered through Handler.
	 */
	private ResultReceiver receiver = new ResultReceiver(Handler) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultCode == code) {
      		  if (resultData != null && resultData.containsKey("result") && resultData.get("result") != null) {
      			  String strshop = resultData.getString("result");
      			  
      			// Cleared only when the reply carries a result; other replies leave them as they
      			// were.
      			columns.clear();
      			regions.clear();
      			  
      			  try { 
      				  // An empty reply adds no rows, but the page is still added below.
      				  if(strshop != null && !strshop.isEmpty()){
                				JSONArray jarrShop = new JSONArray(strshop);				
                				if(jarrShop != null){			                    	
                			        for (int i=0; i < jarrShop.length(); i++) { 			 
                			        	JSONObject jobject = jarrShop.getJSONObject(i);
                			        	Map<String,String> Shop = new HashMap<String,String>();									    	        
    							    	Iterator<?> keys = jobject.keys();							    	        
    						    	    while( keys.hasNext() ) {								    	        
    						    	        String key = (String)keys.next();								    	        
    						    	        // getString turns every value into text: {"Site
    						    	        // Group":"North","Value":12} becomes {"Site
    						    	        // Group":"North","Value":"12"}, and a JSON null
    						    	        // becomes "null".
    						    	        Shop.put(key, jobject.getString(key));
    						    	    }
    						    	    
    						    	    listShops.add(Shop);
    						    	    
    						    	    //Collect distinct regions
    						    	    if(!"null".equalsIgnoreCase(Shop.get("Site Group")))
    						    	    	if(!regions.contains(Shop.get("Site Group")))
    						    	    		regions.add(Shop.get("Site Group"));					        						
                			        }                			        
                				}
                			} } catch (JSONException e) {
                			    // Rows parsed before a bad element stay in listShops.
                			    e.printStackTrace();
                			}  
      		  }
      		// Runs for every reply with a matching code, even one with no rows.
      		pagerAdapter.AddPage(page, pageTitle, null); 
      		progress.dismiss();
            }
        }
    };
	
    /**
     * Displays the "VALUE" of each map, while the click handler reads its "KEY".
     */
    private class SpinnerAdapter extends YAdapter<Map<String,String>> {
		public SpinnerAdapter(Context context,
				ArrayList<Map<String, String>> data) {
			super(context, data);
		}

		public View getViewItem(int position, View v, ViewGroup parent) {
			Map<String,String> item = getItem(position);
			TextView view = (TextView)v;
			// A recycled view is reused as is and only its text changes.
			if(v == null){
				view = new TextView(getContext());
				
				view.setPadding(5, 2, 5, 2);
				view.setTextColor(Color.BLACK);
				view.setGravity(Gravity.CENTER);
			} 
						
			view.setText(item.get("VALUE"));
			return view;
		}
		public View getDropDownView(int position, View v, ViewGroup parent){
			Map<String,String> item = getItem(position);
			TextView view = (TextView)v;
			if(v == null){
				view = new TextView(getContext());			
				// Dropdown rows use a taller vertical padding (25) than the closed spinner (2).
				view.setPadding(5, 25, 5, 25);
				view.setTextColor(Color.BLACK);
				view.setGravity(Gravity.CENTER);
			}			
			view.setText(item.get("VALUE"));
			return view;
		}
		
	}
    
        
    final ArrayList<String> regions = new ArrayList<String>();
    final ArrayList<String> columns = new ArrayList<String>();
    
    private ArrayList<Map<String,String>> LoadYears(){
    	ArrayList<Map<String,String>> tempList = new ArrayList<Map<String,String>>();
    	
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTime(new Date());
    	int curYear = calendar.get(Calendar.YEAR);
    	
    	// Six entries, newest first; the first one is selected by default.
    	for(int i = curYear; i >= (curYear - 5); i--){
    		Map<String,String> item =new HashMap<String,String>();
    		item.put("KEY", String.valueOf(i));
    		item.put("VALUE", String.valueOf(i));
    		tempList.add(item);
    	}    	
    	final SpinnerAdapter yearsAdapter = new SpinnerAdapter(getApplicationContext(), tempList);
    	sp_year.setAdapter(yearsAdapter);
    	
    	return tempList;
    }
    
    private ArrayList<Map<String,String>> LoadMonths(){
    	ArrayList<Map<String,String>> tempList = new ArrayList<Map<String,String>>();
    	// Key is the bare number and value the label, for example key "3" and value "Week 3".
    	for(int i = 1; i <= periods; i++){
    		Map<String,String> item = new HashMap<String,String>();
    		item.put("KEY", String.valueOf(i));
    		item.put("VALUE", periodName + i);
    		tempList.add(item);
    	}
    	final SpinnerAdapter monthsAdapter = new SpinnerAdapter(getApplicationContext(), tempList);
    	sp_month.setAdapter(monthsAdapter);
    	
    	return tempList;
    }
    
    private void loadCategory()
	{
		CateController = new CategoryController(getApplicationContext());
		// With a null or empty list the spinner gets no adapter, and the click then sends cate_id
		// -1.
		ArrayList<Category> _lstCate = CateController.ByUser(Session.getUserID());
		
		if(_lstCate != null && _lstCate.size() > 0)
		{			
			Utility.SpinderSource[] list = new Utility.SpinderSource[_lstCate.size()];
			for(int index = 0; index < _lstCate.size(); index++)
			{
				// A new Utility is created for each item to obtain a fresh SpinderSource.
				list[index] = new Utility().getSpinderSource();
				list[index].set_id(String.valueOf(_lstCate.get(index).cate_Id));
				list[index].set_name(_lstCate.get(index).cate_name);				
			}
			Utility.SpinAdapter spinadapter = new Utility().getSpinAdapter(getApplicationContext(),
					R.layout.spinder_item, list);
			sp_division.setAdapter(spinadapter);
		}
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button is consumed and does nothing.
		case android.R.id.home:			
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
    
	@Override
	public void onBackPressed() {    
		   super.onBackPressed();
	}	

	@Override
	protected void onDestroy() {
		// The dialog goes with the screen; a reply that comes later finds it already dismissed.
		progress.dismiss();
		super.onDestroy();
	}
	
	/**
	 * A new list each call: MessagesSelloutReportRegionByValuesFragment appends its Total row to the
	 * list it gets, on every resume.
	 */
	@Override
	public ArrayList<Map<String, String>> Load(String title) {
		// The title is not consulted, so every caller gets the same rows.
		return new ArrayList<Map<String, String>>(listShops);
	}
}
