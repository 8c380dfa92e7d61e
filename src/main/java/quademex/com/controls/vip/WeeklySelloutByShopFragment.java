/*
 * Shows weekly sell-out figures for one shop, filtered by a division spinner. onCreateView fills
 * the spinner from the categories of the shop_code argument and then calls execute(), which each
 * spinner selection also calls. execute() copies the fragment arguments, adds cate_id from the
 * selected item and starts a fresh LoadDataTask. The task posts that bundle, turns each JSON
 * object into a string map and collects every key other than the shop, model and total fields as a
 * week column. On completion it replaces the shared columns list, rebuilds the header strip and
 * hands the rows to ListViewAdapter, whose rows draw one cell per column in the same order, so the
 * cells line up under the headers.
 */
package quademex.com.controls.vip;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.CategoryController;
import quademex.com.entities.Category;
import quademex.com.libraries.HTTPHelper;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklySelloutByShopFragment extends Fragment implements OnActiveFragment {
	private ListViewAdapter adapter;
	private Handler handler = new Handler();
	private LoadDataTask loadDataTask = null;
	private LinearLayout panel_weeks;
	private boolean isLoading = false;
	private ProgressBar progressBar;
	private Spinner sp_division;
	/**
	 * The week keys, in display order, shared by the header strip and by every row's cells; they
	 * are replaced only in onPostExecute.
	 */
	public ArrayList<String> columns = new ArrayList<String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_messagesselloutweeklybyshopdetails, container, false);

		sp_division = (Spinner) v.findViewById(R.id.sp_division);
		// The adapter must be in place before execute reads the selected item id; with no
		// categories no adapter is set, and the spinner reports its invalid row id.
		loadCategory();
		
		// The spinner also reports its initial selection through this listener after layout, so
		// startup may call execute twice; the later call cancels the earlier task.
		sp_division.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		ListView lv = (ListView) v.findViewById(R.id.listView1);
		// The adapter attaches itself to lv in its constructor.
		adapter = new ListViewAdapter(getActivity(), lv);
		
		panel_weeks = (LinearLayout) v.findViewById(R.id.panel_weeks);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		
		// Runs only after progressBar is found, because execute shows it straight away.
		execute();
		
		return v;
	}
	
	private void execute(){
		progressBar.setVisibility(View.VISIBLE);
		// A division picked during a load replaces that load, which shows nothing when it ends.
		if(loadDataTask != null)
			loadDataTask.cancel(true);
		loadDataTask = new LoadDataTask();
		// A copy, so putting cate_id does not change the fragment's own arguments.
		Bundle bundle = new Bundle(getArguments());
		// getSelectedItemId goes through SpinnerAdapter.getItemId, so a category with cate_Id 7
		// sends cate_id 7.
		bundle.putLong("cate_id", sp_division.getSelectedItemId());

		loadDataTask.execute(bundle);
	}
	
	  private void loadCategory(){
		  CategoryController CateController  = new CategoryController(getActivity());
	  	// Each category becomes a KEY/VALUE map: KEY holds the id as text for getItemId, VALUE
	  	// holds the name shown.
	  	ArrayList<Category> list = CateController.ByShop(getArguments().getString("shop_code"));
	  	
			if(list != null && list.size() >0){
				ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
				for (Category category : list) {
					Map<String, String> item = new HashMap<String, String>();
					item.put("KEY", String.valueOf(category.cate_Id));
					item.put("VALUE", category.cate_name);
					
					data.add(item);
				}
				
				SpinnerAdapter spinadapter = new SpinnerAdapter(getActivity(), data);
				sp_division.setAdapter(spinadapter);
				
			}
	  }
	
	private class SpinnerAdapter extends YAdapter<Map<String, String>>{

		public SpinnerAdapter(Context context,
				ArrayList<Map<String, String>> data) {
			super(context, data);
		}

		@Override
		public long getItemId(int position) {

			Map<String, String> item = getItem(position);
			// Returns -1 when there is no item at the position; Long.parseLong throws if KEY is
			// not numeric text.
			return (item!= null ) ? Long.parseLong(item.get("KEY")): -1;
		}
		
		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {
			Map<String, String> item = getItem(position);
			
			TextView view ;
			if(convertView == null){
				view = new TextView(getContext());
				// The small padding keeps the closed spinner compact; getDropDownView uses taller
				// padding for its list rows.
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
			TextView view ;
			if(convertView == null){
				view = new TextView(getContext());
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
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelling here keeps onPostExecute from touching the views after the fragment is
		// destroyed.
		if(loadDataTask !=null){
			loadDataTask.cancel(true);
		}
	}

	@Override
	public void onActive() {
		
	}
	
	/**
	 * Builds one fixed 70-pixel header per column followed by a 1-pixel divider, matching the
	 * cells getView adds per row. Text up to and including the first '-' is dropped: "03-Week 3"
	 * shows "Week 3", and a key without '-' is shown unchanged.
	 */
	private void loadHeaders(){
		panel_weeks.removeAllViews();
					
		for(String item : columns){
				
			String str = item;
			if(item.indexOf('-') !=- 1){
				str = item.substring(item.indexOf('-')+1);
			}
					
			TextView textView = new TextView(getActivity());
			textView.setTextColor(Color.WHITE);
			textView.setText(str);
			textView.setPadding(2, 2, 2, 2);
			textView.setMinWidth(70);
			textView.setMaxWidth(70);
			textView.setMinHeight(70);
			textView.setMaxHeight(70);
			textView.setGravity(Gravity.CENTER);
					
			panel_weeks.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
							
			TextView line = new TextView(getActivity());
			line.setBackgroundResource(R.color.COLOR_F9F9F9);
							
			panel_weeks.addView(line, new LayoutParams(1, LayoutParams.FILL_PARENT));
		}
	}

	private class ListViewAdapter extends BaseAdapter {
		// Declare Variables	    
		private Context context =null;
		private LayoutInflater lInflater = null;
		/**
		 * Becomes null when a failed load passes null to setData; getCount and getItem treat that
		 * as an empty list.
		 */
		private ArrayList<Map<String, String>> data = new ArrayList<Map<String,String>>();
		private final ListView listView ;
		
		public ListViewAdapter(Context context, ListView listView) {
			this.context = context;
			this.lInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			this.listView = listView;
			this.listView.setAdapter(this);
		}
		
		public void setData(ArrayList<Map<String, String>> data){
			this.data = data;
			notifyDataSetChanged();
		}
			
		@Override
		public int getCount() {
			return (this.data != null)? this.data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (this.data != null) ? this.data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view==null){
				view = this.lInflater.inflate(R.layout.itemrow_messages_sales_weekly_byshopdetail, parent, false);

			}
			// Even positions get the F1F1F1 background and odd ones white, giving alternating row
			// shading.
			if(position % 2==0){
				view.setBackgroundResource(R.color.COLOR_F1F1F1);
			} else {
				view.setBackgroundResource(R.color.COLOR_FFFFFF);
			}
				
			Map<String, String> item = (Map<String, String>) getItem(position);
					
			TextView lbl_product_code = (TextView) view.findViewById(R.id.lbl_product_code);
			lbl_product_code.setText(item.get("Product Model"));
			
			TextView lbl_total = (TextView) view.findViewById(R.id.lbl_total);
			lbl_total.setText(item.get("Grand Total"));
						
			LinearLayout panel_weeks = (LinearLayout) view.findViewById(R.id.panel_weeks);
			panel_weeks.removeAllViews();
			
			// Cells follow the shared columns order, the same order as the headers; a week missing
			// from this row gives null text, which TextView shows as empty.
			for(String key: columns){
				TextView textView = new TextView(context);
				textView.setText(item.get(key));
				textView.setPadding(2, 2, 2, 2);
				textView.setMinWidth(70);
				textView.setMaxWidth(70);
				textView.setMinHeight(70);
				textView.setMaxHeight(70);
				textView.setGravity(Gravity.CENTER);
				
				panel_weeks.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
				
				TextView line = new TextView(context);
				line.setBackgroundResource(R.color.COLOR_F9F9F9);
				panel_weeks.addView(line, new LayoutParams(1, LayoutParams.FILL_PARENT));
			}
			
			// Highlight the last (totals) row
			if((this.getCount() - position) ==1){
				// Set after the alternating colour, so it overrides it for the last row.
				view.setBackgroundResource(R.color.COLOR_RED);
			}
				
			return view;
		}
	}
	
	public class LoadDataTask extends AsyncTask<Bundle, Void, ArrayList<Map<String, String>>>{ 
		// The week columns found here replace columns in onPostExecute, on the main thread that
		// getView reads them on.
		private final ArrayList<String> weeks = new ArrayList<String>();

		@Override						
		protected ArrayList<Map<String, String>> doInBackground(Bundle... params) {
			
			isLoading = true;
			
			ArrayList<Map<String, String>> listShops = new ArrayList<Map<String,String>>();
			HTTPHelper http = new HTTPHelper(getActivity());
			
			String strshop = null;
			try {
				strshop = http.post("https://srs.mobile.example/MessagesSelloutWeekly.ashx", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(strshop== null || strshop.isEmpty()) return null;
			
			try {
				// The reply must be a top-level JSON array; a parse failure goes to the catch and
				// yields a null result.
				JSONArray jarrShop = new JSONArray(strshop);
				
				if(jarrShop!=null){
					for (int n = 0 ;n< jarrShop.length() ;n++) {
						JSONObject item = jarrShop.getJSONObject(n);
						

						Map<String, String> map = new HashMap<String, String>();
						
						Iterator<?> iterator = item.keys();
						
						while (iterator.hasNext()) {
							String key = (String) iterator.next();
							
							if(item.isNull(key)){
								map.put(key, null ); 
							} else {
								map.put(key, item.getString(key));
							}
							
							// Any key other than the three fixed fields counts as a week. The
							// contains check keeps one entry per key across rows, so rows with
							// {A-1, A-2} and {A-2, A-3} give A-1, A-2 and A-3.
							if(!key.equalsIgnoreCase("Shop Name") 
									&& !key.equalsIgnoreCase("Grand Total")
									&& !key.equalsIgnoreCase("Product Model")
									&& !weeks.contains(key)
									){
								weeks.add(key);
							}

						}
						
						listShops.add(map);
					}
					return listShops;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
			
		@Override
		protected void onPostExecute(ArrayList<Map<String, String>> result) {
			super.onPostExecute(result);
			
			panel_weeks.removeAllViews();

			// On a failed load weeks stays empty, so the headers and the list are both cleared.
			columns.clear();
			columns.addAll(weeks);
			// The sort compares strings, so "10-x" is placed before "2-x".
			Collections.sort(columns);
			//InsertHeaders
			loadHeaders();

			adapter.setData(result);
			isLoading = false;	
			progressBar.setVisibility(View.GONE);
		}
	}	

}
