/*
 * Shows a per-shop sales dashboard. A spinner lists the shop's categories, read through a local
 * controller by the shop_code argument. Each pick runs execute, which cancels any running
 * LoadDataTask and starts a new one with the arguments plus cate_id, year and endWeek. The task
 * posts that bundle to a remote handler, turns each JSON object into a string map and collects
 * every non-site key as a week column. On the main thread it refills the shared columns list,
 * redraws the header strip and hands the rows to ListViewAdapter, which draws one fixed-width cell
 * per column so rows line up under the headers.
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
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardByShopFragment extends Fragment implements OnActiveFragment {
	
	private LinearLayout panel_weeks;
	private ProgressBar progressBar ;
	private ListViewAdapter adapter;
	
	private Handler handler = new Handler();
	private LoadDataTask loadDataTask = null;
	private boolean isLoading = false;
	
	/**
	 * Week column keys, sorted and shared by the header strip and every row; they are cleared and
	 * refilled in place, never replaced.
	 */
	public ArrayList<String> columns = new ArrayList<String>();
	
	private Spinner sp_division;

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dashbordbyshop, container,false);
	
		sp_division = (Spinner)v.findViewById(R.id.sp_division);
		
		// Sets the spinner adapter before the listener is attached; with no categories the spinner
		// keeps no adapter, so only the call in onCreateView starts a load.
		loadCategory();
		
		sp_division.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				execute();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		ListView lv =(ListView)v.findViewById(R.id.listView1);
		// The adapter attaches itself to the list in its constructor.
		adapter = new ListViewAdapter(getActivity(), lv);
		panel_weeks = (LinearLayout)v.findViewById(R.id.panel_weeks);

		progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		
		// Any later call to execute cancels the load started here.
		execute();
		
		return v;
	};
	
	public void execute() {
		
		// A division picked during a load cancels that load, which then shows nothing, and is loaded in its place.
		if (loadDataTask != null)
			loadDataTask.cancel(true);
		// cancel(true) returns false once the load's work has returned, but still marks it cancelled.
		if (loadDataTask == null || loadDataTask.isCancelled() || loadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadDataTask = new LoadDataTask();
			
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.WEEK_OF_YEAR, -1);
			
			// The end week is taken from a date seven days back, so the current week is not the
			// end week.
			int endWeek = cal.get(Calendar.WEEK_OF_YEAR);
			int year = cal.get(Calendar.YEAR);
			
			// execute weekofyear next year
			cal.add(Calendar.DAY_OF_MONTH, -1);
			// After stepping back one more day, week 53 moves the range to week 1: if that day is
			// still in year, year Y becomes Y+1; if it fell in the prior year, year stays and only
			// endWeek becomes 1.
			if(cal.get(Calendar.WEEK_OF_YEAR)==53) {
				if(cal.get(Calendar.YEAR)==year)
					year++;
				
				endWeek=1;
			}
					
			// Copies the fragment arguments, so shop_code goes to the server along with the three
			// added values.
			Bundle bundle = new Bundle(getArguments());
			// getSelectedItemId goes through SpinnerAdapter.getItemId, so this is the category id
			// parsed from KEY, not the spinner position.
			bundle.putLong("cate_id", sp_division.getSelectedItemId());
			bundle.putInt("year", year);
			bundle.putInt("endWeek", endWeek);				
			
			loadDataTask.execute(bundle);
		}
	}
	
	private void loadCategory(){
		CategoryController CateController = new CategoryController(getActivity());
		ArrayList<Category> list = CateController.ByShop(getArguments().getString("shop_code"));
		
		if(list!=null && list.size()>0){
			ArrayList<Map<String, String>> data =new ArrayList<Map<String,String>>();
			for (Category category : list) {
				Map<String, String> item = new HashMap<String, String>();
				// KEY holds the id as text; SpinnerAdapter.getItemId parses it back to a long.
				item.put("KEY", String.valueOf(category.cate_Id));
				item.put("VALUE", category.cate_name);
				data.add(item);
			}
			SpinnerAdapter spinadapter =new SpinnerAdapter(getActivity(),data);
			sp_division.setAdapter(spinadapter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel loading
		if (loadDataTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so no result reaches this fragment's
			// views after it is destroyed.
			loadDataTask.cancel(true);
		}
	}
	
	@Override
	public void onActive() {
		
	}
	
	private void loadHeaders() {

		panel_weeks.removeAllViews();

		for (String name : columns) {
			
			// Only the text after the first '-' is shown, e.g. key "A-12" shows "12"; rows still
			// look values up by the full key.
			if(name.indexOf('-')!= -1)
			name=name.substring(name.indexOf('-')+1);
			
			TextView txt = new TextView(getActivity());
			txt.setTextColor(Color.WHITE);
			txt.setText(name);
			txt.setPadding(2, 2, 2, 2);
			// The 70 size matches the row cells in getView, so headers stay aligned with their
			// columns.
			txt.setMinWidth(70);
			txt.setMaxWidth(70);
			txt.setMinHeight(70);
			txt.setMaxHeight(70);
			txt.setGravity(Gravity.CENTER);
			panel_weeks.addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
			
			TextView line = new TextView(getActivity());
			line.setBackgroundResource(R.color.COLOR_F9F9F9);
			panel_weeks.addView(line, new LayoutParams(1, LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * Renders the result rows; data may be null after a failed load, which getCount turns into an
	 * empty list.
	 */
	private class ListViewAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater lInflater = null;
		private ArrayList<Map<String,String>> data = new ArrayList<Map<String,String>>();
		private final ListView listView;

		public ListViewAdapter(Context context,ListView listView) {
			this.context = context;
			this.lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listView = listView;
			this.listView.setAdapter(this);
		}

		public void setData(ArrayList<Map<String,String>> data) {
			// Keeps the given list itself; null is accepted and shows no rows.
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.data != null ? this.data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return this.data != null ? this.data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			
			// A recycled row is reused as is, so every field and the week strip below are reset on
			// each bind.
			final View view = convertView != null ? convertView : lInflater.inflate(R.layout.itemrow_dashboard_byshop, parent, false);
			
			// Even rows get F1F1F1 and odd rows FFFFFF, set on every bind since a recycled view
			// keeps its old colour.
			if(position%2==0)
				view.setBackgroundResource(R.color.COLOR_F1F1F1);
			else
				view.setBackgroundResource(R.color.COLOR_FFFFFF);
			
			// Never null here because getCount is 0 when data is null; a missing key or JSON null
			// gives empty text.
			Map<String, String> item = (Map<String, String>) getItem(position);

			TextView lbl_SiteName =(TextView)view.findViewById(R.id.lbl_SiteName);
			TextView lbl_SiteGrade =(TextView)view.findViewById(R.id.lbl_SiteGrade);
			TextView lbl_Promoter =(TextView)view.findViewById(R.id.lbl_Promoter);
			TextView lbl_total =(TextView)view.findViewById(R.id.lbl_total);
			
			lbl_SiteName.setText(item.get("Site Name"));
			lbl_SiteGrade.setText(item.get("Site Grade"));
			lbl_Promoter.setText(item.get("Promoter"));
			lbl_total.setText(item.get("Weekly Run-Rate"));
			
			LinearLayout panel_weeks =(LinearLayout)view.findViewById(R.id.panel_weeks);
			// A recycled row still holds cells for its previous item and column set.
			panel_weeks.removeAllViews();
			
			for (Iterator<String> it = columns.iterator(); it.hasNext();) {
				
				String str = it.next();
				
				TextView txt = new TextView(context);
				txt.setText(item.get(str));
				txt.setPadding(2, 2, 2, 2);
				txt.setMinWidth(70);
				txt.setMaxWidth(70);
				txt.setMinHeight(70);
				txt.setMaxHeight(70);
				txt.setGravity(Gravity.CENTER);
				panel_weeks.addView(txt, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
			
				TextView line = new TextView(context);
				line.setBackgroundResource(R.color.COLOR_F9F9F9);
				panel_weeks.addView(line, new LayoutParams(1, LayoutParams.MATCH_PARENT));
			}
			return view;
		}
	}
	
	private class SpinnerAdapter extends YAdapter<Map<String, String>> {
		
		public SpinnerAdapter(Context context, ArrayList<Map<String, String>> data) {
			super(context, data);
		}
		
		@Override
		public long getItemId(int position) {
			Map<String, String> item = this.getItem(position);
			// Ids come from KEY, so getSelectedItemId yields the category id; a null item gives -1
			// and a non-numeric KEY throws.
			return item != null ? Long.parseLong(item.get("KEY")) : -1;
		}
		
		@Override
		public View getViewItem(int position, View convertView, ViewGroup parent) {

			Map<String, String> item = this.getItem(position);
			TextView txt;
			
			// Style is set only when the TextView is first created; a reused one keeps it.
			if(convertView == null) {
				txt=new TextView(this.getContext());
				txt.setPadding(5,2,5,2);
				txt.setTextColor(Color.BLACK);
				txt.setGravity(Gravity.CENTER);
			}
			else {
				txt=(TextView)convertView;
			}

			txt.setText(item.get("VALUE"));
			
			return txt;
		}
		
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			
			Map<String, String> item = this.getItem(position);
			
			TextView txt;

			if(convertView == null) {
				txt=new TextView(this.getContext());
				// Same text as getViewItem, but with 25 vertical padding for taller dropdown rows.
				txt.setPadding(5,25,5,25);
				txt.setTextColor(Color.BLACK);
				txt.setGravity(Gravity.CENTER);
			}
			else {
				txt=(TextView)convertView;
			}

			txt.setText(item.get("VALUE"));

			return txt;
		}
	}
	
	/**
	 * An AsyncTask runs only once, which is why execute builds a new instance for every load.
	 */
	public class LoadDataTask extends AsyncTask<Bundle, Void, ArrayList<Map<String, String>>> {
		// The week columns found here replace columns in onPostExecute, on the main thread that
		// getView reads them on.
		private final ArrayList<String> weeks = new ArrayList<String>();
		
		@Override
		protected ArrayList<Map<String, String>> doInBackground(Bundle... params) {
			
			isLoading = true;
			
			ArrayList<Map<String, String>> listShops = new ArrayList<Map<String, String>>();
			HTTPHelper http = new HTTPHelper(getActivity());

			JSONArray jarrShop = null;
			String strshop = null;

			try {
				// Any exception is printed and leaves strshop null, so the task returns null and
				// the list ends up empty.
				strshop = http.post("https://mobile.vendor.example/DashboardSalesFundamentals.ashx",params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (strshop != null && !strshop.isEmpty()) {
				try {
					// The body must be a JSON array of flat objects; a parse failure anywhere
					// returns null, dropping rows already read.
					jarrShop = new JSONArray(strshop);

					if (jarrShop != null) {
						for (int n = 0; n < jarrShop.length(); n++) {
							JSONObject item = jarrShop.getJSONObject(n);

							Map<String, String> map = new HashMap<String, String>();
							String key, value;
							
							for (Iterator<String> it = item.keys();it.hasNext();) {
								
								key = it.next();
								
								// JSON null is stored as a Java null, where getString would give
								// the text "null".
								if (item.isNull(key))
									map.put(key, null);
								else {
									value = item.getString(key);
									map.put(key, value);
								}
								
								// Every key outside this fixed set of site fields, compared
								// ignoring case, counts as a week column.
								if(!key.equalsIgnoreCase("Site Name") && !key.equalsIgnoreCase("Channel_Id") && !key.equalsIgnoreCase("Site Group") && !key.equalsIgnoreCase("SiteId") &&
										!key.equalsIgnoreCase("Site code") && !key.equalsIgnoreCase("Site Grade") && !key.equalsIgnoreCase("Promoter") &&
										!key.equalsIgnoreCase("SiteId") && !key.equalsIgnoreCase("Weekly Run-Rate") && !key.equalsIgnoreCase("Target Run-rate")){
									// Each key is kept once, in first-seen order; onPostExecute
									// sorts them.
									if(!weeks.contains(key))
										weeks.add(key);
								}

							}

							listShops.add(map);
						}
						
						// An empty array returns an empty list, not null.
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
			super.onPostExecute(result);
			
			panel_weeks.removeAllViews();
			
			columns.clear();
			columns.addAll(weeks);
			// A plain string sort, so "10" comes before "9".
			Collections.sort(columns);
			loadHeaders();
			
			// Columns are replaced before setData so notifyDataSetChanged redraws rows against the
			// new column set.
			adapter.setData(result);
			isLoading = false;

			// The bar is made visible only in onCreateView, so later loads run without it.
			progressBar.setVisibility(View.GONE);
		}
	}
}
