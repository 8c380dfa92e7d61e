/*
 * Shows a per-shop weekly sell-out table for a category picked from a spinner, covering the week
 * before the current one and the four weeks before that. onCreateView fills the spinner from the
 * shop's categories and calls execute, which also runs on every spinner selection. execute cancels
 * any running LoadDataTask and starts a new one with a week range and a category id. The task
 * posts the request and turns the JSON reply into maps. onPostExecute derives the shared columns
 * list from the first row, draws header cells into the SAMSUNG_ and SONY_ panels, and hands the
 * rows to ListViewAdapter, which lays out each row's values in the same column order.
 */
package quademex.com.controls.vip;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.CategoryController;
import quademex.com.entities.Category;
import quademex.com.fragments.ImageLoader;
import quademex.com.libraries.HTTPHelper;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardReportWeeklyFTVSellOutFragment extends Fragment implements OnActiveFragment {

	private Handler handler = new Handler();
	private ListViewAdapter adapter;
	private ProgressBar progressBar;
	private Spinner sp_division;
	/**
	 * Header strips above the list: execute empties them and onPostExecute refills them with one
	 * cell per column.
	 */
	LinearLayout panel_samsung = null;
	LinearLayout panel_sony = null;

	private ListView lv_data = null;
	
	private LoadDataTask loadDataTask = null;
	
	private boolean isLoading = false;
	
	/**
	 * Sorted data column keys, rebuilt by each onPostExecute and read by ListViewAdapter.getView,
	 * so header cells and row cells share one order.
	 */
	public ArrayList<String> columns = new ArrayList<String>();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dashboard_report_weekly_ftvsellout_byshop, container, false);

		panel_samsung = (LinearLayout)v.findViewById(R.id.panel_samsung);
		panel_sony = (LinearLayout)v.findViewById(R.id.panel_sony);
		lv_data = (ListView)v.findViewById(R.id.listView1);
		sp_division = (Spinner)v.findViewById(R.id.sp_division);
		// Fills the spinner before the listener is attached. If the shop has no categories, the
		// spinner gets no adapter and the request carries AdapterView.INVALID_ROW_ID as cate_id.
		loadCategory();
		sp_division.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			
		});
		
		progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		

		execute();

		return v;
	}

	/**
	 * Touches views and starts an AsyncTask, so it runs on the main thread. Only onPostExecute
	 * hides the progress bar again, so after a cancel the bar stays visible until the replacement
	 * load finishes.
	 */
	public void execute() {
		progressBar.setVisibility(View.VISIBLE);
		
		panel_samsung.removeAllViews();
		panel_sony.removeAllViews();
		
		// A spinner change that arrives while a load is running cancels that load, which then
		// shows nothing, and a new request starts with the new choice.
		if (loadDataTask != null)
			loadDataTask.cancel(true);
		// cancel(true) returns false once the load's work has returned, but still marks it
		// cancelled, so isCancelled() holds.
		if (loadDataTask == null || loadDataTask.isCancelled()
				|| (loadDataTask!=null && loadDataTask.getStatus() == AsyncTask.Status.FINISHED)) {
			loadDataTask = new LoadDataTask();
			Calendar calendar = Calendar.getInstance();
			// Steps back one week so the range ends at the week before the current one.
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
			int week = calendar.get(Calendar.WEEK_OF_YEAR);
			int year = calendar.get(Calendar.YEAR);
			
			// a week 53 is reported as week 1 of the following year
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			if(calendar.get(Calendar.WEEK_OF_YEAR) == 53){
				if(calendar.get(Calendar.YEAR) == year)
					year++;
				
				week = 1;
			}
			
			Bundle bundle = new Bundle(getArguments());
			// Year and week are joined with no separator, so week 12 gives to_week Y12 and
			// from_week Y08. The branches below add a zero for single digits, so week 7 gives Y07.
			String to_week = year + "" + week;
			
			String from_week =  year + "" + (week - 4);
			
			
			if(week < 10){
				to_week = year + "0" + week;
			}
			
			if(week - 4 < 10){
				// Wraps into the previous year assuming 52 weeks: for week 3, week - 4 = -1, so
				// from_week becomes (Y-1)51.
				if(week - 4 <= 0)
					from_week = (year - 1) + "" + (week - 4 + 52);
				else
					from_week = year + "0" + (week - 4);
				
			}
			
			
			bundle.putString("from_week", from_week);
			bundle.putString("to_week", to_week);
			// Comes from SpinnerAdapter.getItemId, which is the category's cate_Id parsed back
			// from its KEY.
			bundle.putLong("cate_id", sp_division.getSelectedItemId());
			bundle.putString("FUNCTION", "FTVSELLOUT");
			loadDataTask.execute(bundle);
		}
	}

	/**
	 * One list row: the server's key/value pairs plus a header flag. A header row is drawn as a
	 * single blue label showing HeaderName instead of the column cells.
	 */
	private class DataItem extends HashMap<String,String>
	{
		private boolean isHeader = false;
		private String HeaderName = null;

		public DataItem(Map<String,String> maps)
		{
			super(maps);
		}
		
		public DataItem(){
			
		}

		public boolean isHeader() {
			return isHeader;
		}

		public void setHeader(boolean isHeader) {
			this.isHeader = isHeader;
		}

		public String getHeaderName() {
			return HeaderName;
		}

		public void setHeaderName(String headerName) {
			HeaderName = headerName;
		}
		
		
	}

	public class ListViewAdapter extends BaseAdapter {

		private Context context = null;

		private LayoutInflater lInflater = null;

		private int id_viewResouces;
						
		private ArrayList<DataItem> data = new ArrayList<DataItem>();
		
		private ImageLoader loader;

		public ListViewAdapter(final Context context,  int id_viewResouces,
				ArrayList<DataItem> data) {

			this.context = context;
			this.loader = new ImageLoader(context);
			this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.id_viewResouces = id_viewResouces;
			this.data = data;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (data != null)
			{
				count = data.size();
				Log.d("getCount", count+"");
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return data!=null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			final DataItem item = (DataItem) getItem(index);
			View view = null;
			// A fresh row view is inflated on every call, so the cells added below never pile up
			// on a reused view.
			if (!item.isHeader) {
				view = lInflater.inflate(id_viewResouces, parent,false);

				// Row shading: a row whose Site code is Total is red; other rows alternate by
				// position, with even positions F1F1F1 and odd positions FFFFFF.
				if ("Total".equalsIgnoreCase(item.get("Site code")))
					view.setBackgroundResource(R.color.COLOR_RED);
				else
					if (index % 2 == 0)
						view.setBackgroundResource(R.color.COLOR_F1F1F1);
					else
						view.setBackgroundResource(R.color.COLOR_FFFFFF);

				TextView lbl_target = (TextView)view.findViewById(R.id.lbl_target);
				TextView lbl_promoter = (TextView)view.findViewById(R.id.lbl_promoter);
				
				LinearLayout panel_samsung = (LinearLayout)view.findViewById(R.id.panel_samsung);
				LinearLayout panel_sony = (LinearLayout)view.findViewById(R.id.panel_sony);
				
				lbl_target.setText(item.get("Site Grade"));
				lbl_promoter.setText(item.get("Promoter"));
				
				// Walks the fragment's columns in the same sorted order as the header strip, so
				// each value sits under its header. A column starting with neither SAMSUNG_ nor
				// SONY_ gets no cell, and each cell is followed by a 1px grey divider.
				for(String column:columns){
					TextView tv = new TextView(context);
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(5, 5, 5, 5);
					tv.setMinWidth(90);
					tv.setText(item.get(column));
					TextView line = new TextView(context);
					line.setBackgroundResource(R.color.COLOR_CCCCCC);
					android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
					lp.weight = 1;
					if(column.startsWith("SAMSUNG_")){
						panel_samsung.addView(tv, lp);
						
						panel_samsung.addView(line, new ViewGroup.LayoutParams(1, LayoutParams.MATCH_PARENT));
					}
					else if(column.startsWith("SONY_")){
						panel_sony.addView(tv, lp);
						
						panel_sony.addView(line, new ViewGroup.LayoutParams(1, LayoutParams.MATCH_PARENT));
					}
				}
			} else {
				view = new TextView(context);
				view.setPadding(10, 10, 10, 10);
				view.setBackgroundColor(Color.BLUE);
				((TextView) view).setText(item.getHeaderName());
			}	

			return view;
		}
	}

	public class LoadDataTask extends AsyncTask<Bundle, Void, ArrayList<Map<String, String>>> {

		@Override
		protected ArrayList<Map<String, String>> doInBackground(
				Bundle... params) {
			isLoading = true;
			
			ArrayList<Map<String, String>> listShops = new ArrayList<Map<String,String>>();
			HTTPHelper http = new HTTPHelper(getActivity());
			String strshop = null;
			try {
				// Any network failure leaves strshop null, and the task then returns null, which
				// onPostExecute shows as an empty list.
				strshop = http.post("https://dashboard.example/Dashboard.ashx", params[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			if (strshop != null && !strshop.isEmpty()) {
				try {
					
					JSONArray jarrShop = new JSONArray(strshop);
					if (jarrShop != null) {
						for (int n = 0; n < jarrShop.length(); n ++) {
							JSONObject item = jarrShop.getJSONObject(n);
							
							// Rows whose Site code is Total are dropped. An element without Site
							// code makes getString throw, and the catch below then discards the
							// whole reply, including rows already parsed.
							if("Total".equalsIgnoreCase(item.getString("Site code"))){
								continue;
							}
							
							Map<String, String> map = new HashMap<String, String>();
							Iterator<String> keys = item.keys();
							while(keys.hasNext()){
								String key = keys.next();
								// A JSON null becomes a Java null so the key still exists. Other
								// values are stored through getString, which turns numbers into
								// their text form.
								if(!item.isNull(key))
									map.put(key, item.getString(key));
								else
									map.put(key, null);
							}
							listShops.add(map);

						}
						
						return listShops;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Map<String, String>> result) {
			// Runs on the main thread, and only for a task that was not cancelled, so a superseded
			// load never draws.
			super.onPostExecute(result);

			ArrayList<DataItem> data = new ArrayList<DataItem>();
			columns.clear();
			if(result != null){
			for(Map<String, String> item:result){
				DataItem dataItem = new DataItem(item);
				dataItem.isHeader = false;
				data.add(dataItem);
			}
			
			
				if(result != null && result.size() > 0){
					
					// Columns come from the first row's keys alone, minus the listed identity and
					// summary fields, so keys that appear only in later rows get no column.
					Map<String, String> item = result.get(0);
					for(String key:item.keySet()){
						if("Channel_Id".equalsIgnoreCase(key) 
								|| "Site Group".equalsIgnoreCase(key)
								|| "SiteId".equalsIgnoreCase(key)
								|| "Site code".equalsIgnoreCase(key)
								|| "Site Name".equalsIgnoreCase(key)
								|| "Site Grade".equalsIgnoreCase(key)
								|| "Promoter".equalsIgnoreCase(key)
								|| "Weekly Run-Rate".equalsIgnoreCase(key) 
								|| "Target Run-rate".equalsIgnoreCase(key))
							continue;
						
						columns.add(key);
					}
				}

				// HashMap key order is unspecified, so sorting gives a stable order and places
				// every SAMSUNG_ column before every SONY_ one.
				Collections.sort(columns);
				
				for(String column:columns){
					TextView tv = new TextView(getActivity());
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(5, 5, 5, 5);
					tv.setTextColor(Color.WHITE);
					tv.setMinWidth(90);
					// The header shows only the last two characters of the key, so SAMSUNG_12
					// shows 12.
					tv.setText(column.substring(column.length() - 2, column.length()));
					TextView line = new TextView(getActivity());
					line.setBackgroundResource(R.color.COLOR_FFFFFF);
					android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
					lp.weight = 1;
					if(column.startsWith("SAMSUNG_")){
						panel_samsung.addView(tv, lp);
						
						panel_samsung.addView(line, new ViewGroup.LayoutParams(1, LayoutParams.MATCH_PARENT));
					}
					else if(column.startsWith("SONY_")){
						panel_sony.addView(tv, lp);
						
						panel_sony.addView(line, new ViewGroup.LayoutParams(1, LayoutParams.MATCH_PARENT));
					}
				}
			}

			// Set even when the load failed, so an empty result replaces the previous table.
			adapter = new ListViewAdapter(getActivity(), R.layout.itemlist_dashboard_report_weekly_ftvsellout_byshop, data);

			lv_data.setAdapter(adapter);


			
			isLoading = false;
			progressBar.setVisibility(View.GONE);
		}
	};

	@Override
	public void onActive() {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling keeps onPostExecute from touching this fragment's views after it is
		// destroyed.
		if(loadDataTask != null){
			loadDataTask.cancel(true);
		}
	}
	
	private void loadCategory(){
		CategoryController CateController = new CategoryController(
				getActivity());
		
		// Categories are looked up by the shop_code argument, so the fragment's arguments must
		// hold it.
		ArrayList<Category> list = CateController.ByShop(getArguments().getString("shop_code"));

		if (list == null || (list != null && list.size() <= 0))
			return;

		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (Category category : list) {
			Map<String, String> item = new HashMap<String, String>();
			// KEY holds the id as text so SpinnerAdapter.getItemId can parse it back into cate_id;
			// VALUE is the label shown.
			item.put("KEY", String.valueOf(category.cate_Id));
			item.put("VALUE", category.cate_name);
			data.add(item);
		}

		SpinnerAdapter spinadapter = new SpinnerAdapter(getActivity(), data);

		sp_division.setAdapter(spinadapter);
	}
	
	private class SpinnerAdapter extends YAdapter<Map<String, String>>{

		public SpinnerAdapter(Context context, ArrayList<Map<String, String>> array) {
			super(context, array);
		}

		@Override
		public long getItemId(int position) {
			Map<String, String> item = getItem(position);

			// This id becomes the spinner's selected item id, which execute sends as cate_id; -1
			// stands for a missing item.
			return (item != null) ? Long.parseLong(item.get("KEY")) : -1;
		}

		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {

			Map<String, String> item = getItem(position);

			TextView view;

			if (convertView == null) {
				view = new TextView(getContext());
				view.setPadding(5, 2, 5, 2);
				view.setTextColor(Color.BLACK);
				view.setGravity(Gravity.CENTER);
			} else {
				view = (TextView) convertView;
			}

			view.setText(item.get("VALUE"));

			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			Map<String, String> item = getItem(position);

			TextView view;

			if (convertView == null) {
				view = new TextView(getContext());
				// Drop-down rows use 25px vertical padding against 2px in the closed spinner,
				// which makes the choices taller.
				view.setPadding(5, 25, 5, 25);
				view.setTextColor(Color.BLACK);
				view.setGravity(Gravity.CENTER);
			} else {
				view = (TextView) convertView;
			}

			view.setText(item.get("VALUE"));

			return view;
		}

	}
}
