/*
 * Shows a four-week shelf-share report for one shop, with one list row per site and one cell per
 * brand week, split between two brand panels. onCreateView fills a division spinner from the
 * shop's categories and starts a load, and each later division selection starts another through
 * execute. execute posts the fragment arguments plus a week range and the division to a report
 * endpoint on a LoadDataTask. The task's onPostExecute fills the shared columns list, draws the
 * week headings into the fragment's two panels, and hands the rows to a ListViewAdapter that reads
 * columns to lay out each row's cells.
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
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class DashboardReportWeeklyFTVShelfShareFragment extends
		Fragment implements OnActiveFragment {
	private ListViewAdapter adapter;
	private ProgressBar progressBar;

	private Spinner sp_division;
	private Handler handler = new Handler();
	/**
	 * Heading strips for the two brands. execute empties them and onPostExecute refills them, so
	 * for each load these two steps must run in that order.
	 */
	LinearLayout panel_samsung = null;
	LinearLayout panel_sony = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.fragment_dashboard_report_weekly_ftvshelfshare_byshop,
				container, false);
		this.panel_samsung = (LinearLayout) v.findViewById(R.id.panel_samsung);
		this.panel_sony = (LinearLayout) v.findViewById(R.id.panel_sony);
		this.lv_data = (ListView) v.findViewById(R.id.listView1);
		sp_division = (Spinner) v.findViewById(R.id.sp_division);
		// This must run before execute, because execute reads the selected item id from the
		// adapter set here.
		loadCategory();
		sp_division.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		// progressBar is looked up only here, after the listener is attached; execute and
		// onPostExecute both use it.
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
		execute();

		return v;
	}

	public void execute() {
		progressBar.setVisibility(View.VISIBLE);
		panel_samsung.removeAllViews();
		panel_sony.removeAllViews();
		// A division picked during a load cancels that load, which then shows nothing, and is loaded in its place.
		if (loadDataTask != null)
			loadDataTask.cancel(true);
		// cancel(true) returns false once the load's work has returned, but still marks it cancelled.
		if (loadDataTask == null || loadDataTask.isCancelled()
				|| (loadDataTask != null && loadDataTask.getStatus() == Status.FINISHED)) {
			// A fresh task is built each time because an AsyncTask instance can be executed only
			// once.
			loadDataTask = new LoadDataTask();

			Calendar calendar = Calendar.getInstance();

			// Report range: the four weeks ending with last week, as yyyyww
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
			int to_week = calendar.get(Calendar.WEEK_OF_YEAR);
			int cur_year = calendar.get(Calendar.YEAR);

			// Step back one more day. If that day falls in week 53, the report ends at week 1
			// instead, and cur_year moves forward when that day is still in cur_year.
			calendar.add(Calendar.DATE, -1);
			if (calendar.get(Calendar.WEEK_OF_YEAR) == 53) {
				int year = calendar.get(Calendar.YEAR);
				if (year == cur_year)
					cur_year++;
				to_week = 1;
			}
			// Copies the fragment arguments, including shop_code, so the keys added below leave
			// getArguments() itself unchanged.
			Bundle bundle = new Bundle(getArguments());

			// Weeks are appended without padding here, and the checks below zero-pad one-digit
			// weeks. For example, to_week 7 in year Y gives "Y07", and from_week 4 gives "Y04".
			String str_to_week = String.valueOf(cur_year) + to_week;
			String str_from_week = String.valueOf(cur_year) + (to_week - 3);

			if (to_week < 10) {
				str_to_week = String.valueOf(cur_year) + "0" + to_week;
			}

			if ((to_week - 3) < 10) {
				// A from week at or below zero wraps into the previous year by adding 52. For
				// example, to_week 2 gives -1, so from_week becomes Y-1 followed by 51.
				if ((to_week - 3) <= 0) {
					str_from_week = String.valueOf(cur_year - 1)
							+ ((to_week - 3) + 52);
				} else {
					str_from_week = String.valueOf(cur_year) + "0"
							+ (to_week - 3);
				}
			}

			bundle.putString("from_week", str_from_week);
			bundle.putString("to_week", str_to_week);
			// With no categories, loadCategory sets no adapter, and getSelectedItemId then returns
			// AdapterView.INVALID_ROW_ID.
			bundle.putLong("cate_id", sp_division.getSelectedItemId());
			bundle.putString("FUNCTION", "FTVSHELFSHARE");
			loadDataTask.execute(bundle);
		}
	}

	/**
	 * Reads the categories for the shop_code argument and turns each one into a KEY/VALUE map. KEY
	 * holds the id as text so that SpinnerAdapter.getItemId can parse it back. A null or empty
	 * list leaves the spinner with no adapter.
	 */
	private void loadCategory() {
		CategoryController CateController = new CategoryController(
				getActivity());
		ArrayList<Category> list = CateController.ByShop(getArguments()
				.getString("shop_code"));
		if (list != null && list.size() > 0) {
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

	/**
	 * One list row: the site's field map plus a header flag. ListViewAdapter draws a header row as
	 * a single blue label with HeaderName instead of field cells.
	 */
	private class DataItem extends HashMap<String, String> {
		private boolean isHeader = false;
		private String HeaderName = null;

		public DataItem() {
			super();
		}

		public DataItem(Map<String, String> maps) {
			super(maps);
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

	/**
	 * Renders the loaded DataItems. Its cells come from the fragment's shared columns list, so
	 * columns must be filled before the list asks for views.
	 */
	public class ListViewAdapter extends BaseAdapter {
		private int id_viewResouces;
		private Context context = null;
		private LayoutInflater lInflater = null;
		private ArrayList<DataItem> data = new ArrayList<DataItem>();
		private ImageLoader loader;

		public ListViewAdapter(Context context, int resource,
				ArrayList<DataItem> data) {
			super();
			this.context = context;
			this.loader = new ImageLoader(context);
			this.lInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.id_viewResouces = resource;
			this.data = data;
		}

		@Override
		public int getCount() {
			int size = 0;
			if (this.data != null) {
				size = this.data.size();
				Log.d("getCount", String.valueOf(size));
			}
			return size;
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
		public View getView(int position, View view, ViewGroup viewGroup) {
			DataItem item = (DataItem) getItem(position);
			View root = null;
			if (false == item.isHeader) {
				// A new row is inflated on every call and the recycled view is ignored, so the
				// cells added below always start from an empty row.
				root = lInflater.inflate(this.id_viewResouces, viewGroup, false);
				// A row whose Site code is Total turns red. Other rows alternate by position
				// parity, with even positions getting F1F1F1.
				if ("Total".equalsIgnoreCase(item.get("Site code"))) {
					root.setBackgroundResource(R.color.COLOR_RED);
				} else if ((position % 2) == 0)
					root.setBackgroundResource(R.color.COLOR_F1F1F1);
				else
					root.setBackgroundResource(R.color.COLOR_FFFFFF);
				TextView lbl_target = (TextView) root
						.findViewById(R.id.lbl_target);
				TextView lbl_promoter = (TextView) root
						.findViewById(R.id.lbl_promoter);
				LinearLayout panel_samsung = (LinearLayout) root
						.findViewById(R.id.panel_samsung);
				LinearLayout panel_sony = (LinearLayout) root
						.findViewById(R.id.panel_sony);

				lbl_target.setText(item.get("Site Grade"));
				lbl_promoter.setText(item.get("Promoter"));

				// Each column yields one zero-width, weight-1 cell followed by a 1-pixel divider.
				// The cells follow the same sorted order as the headings drawn in onPostExecute,
				// so they line up under them. Columns with neither brand prefix are skipped.
				for (String column : columns) {
					TextView lbl = new TextView(context);
					lbl.setGravity(Gravity.CENTER);
					lbl.setPadding(5, 5, 5, 5);
					lbl.setMinWidth(90);
					lbl.setText(item.get(column));

					TextView linesplit = new TextView(context);
					linesplit.setBackgroundResource(R.color.COLOR_CCCCCC);
					LinearLayout.LayoutParams param_text = new LinearLayout.LayoutParams(
							0, ViewGroup.LayoutParams.MATCH_PARENT);
					param_text.weight = 1;
					if (column.startsWith("SAMSUNG_")) {
						panel_samsung.addView(lbl, param_text);
						panel_samsung.addView(linesplit,
								new ViewGroup.LayoutParams(1,
										ViewGroup.LayoutParams.MATCH_PARENT));
					} else if (column.startsWith("SONY_")) {
						panel_sony.addView(lbl, param_text);
						panel_sony.addView(linesplit,
								new ViewGroup.LayoutParams(1,
										ViewGroup.LayoutParams.MATCH_PARENT));
					}
				}
			} else {
				// Header rows have no field cells, only the header name on a blue strip.
				root = new TextView(context);
				root.setPadding(10, 10, 10, 10);
				root.setBackgroundColor(Color.BLUE);
				((TextView) root).setText(item.getHeaderName());
			}
			return root;
		}
	}

	/**
	 * Set in onCreateView and given a new adapter by every completed load.
	 */
	private ListView lv_data = null;
	/**
	 * Held so that execute and onDestroy can cancel the load that is in flight.
	 */
	private LoadDataTask loadDataTask = null;
	private boolean isLoading = false;
	/**
	 * Column keys of the current result, sorted. Each onPostExecute rewrites this list, and every
	 * getView call reads it.
	 */
	public ArrayList<String> columns = new ArrayList<String>();

	public class LoadDataTask extends
			AsyncTask<Bundle, Void, ArrayList<Map<String, String>>> {

		public LoadDataTask() {
			super();
		}

		@Override
		protected ArrayList<Map<String, String>> doInBackground(Bundle... params) {
			isLoading = true;
			ArrayList<Map<String, String>> listShops = new ArrayList<Map<String, String>>();
			String urlString = "https://mobile-reports.example/Dashboard.ashx";

			HTTPHelper http = new HTTPHelper(getActivity());
			String    strshop = null;
			try {
				strshop = http.post(urlString, params[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (strshop != null && strshop.isEmpty() == false) {
				try {
					JSONArray jarrShop = new JSONArray(strshop);
					if (jarrShop != null) {

						for (int n = 0; n < jarrShop.length(); n++) {
							JSONObject inObj = jarrShop.getJSONObject(n);
							// Rows whose Site code is Total are left out. getString throws
							// JSONException when a row has no Site code, which turns the whole
							// result into null.
							if ("Total".equalsIgnoreCase(inObj
									.getString("Site code")))
								continue;
							Map<String, String> map = new HashMap<String, String>();
							for (@SuppressWarnings("unchecked")
							Iterator<String> iter = inObj.keys(); iter
									.hasNext();) {
								String key = iter.next();
								// JSON nulls are stored as null map values rather than as text.
								if (!inObj.isNull(key))
									map.put(key, inObj.getString(key));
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
			// A failed request, an empty reply or malformed JSON all return null, and
			// onPostExecute then shows an empty list.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Map<String, String>> result) {
			super.onPostExecute(result);

			ArrayList<DataItem> data = new ArrayList<DataItem>();
			// Cleared before the rebuild so that columns from the previous division do not carry
			// over.
			columns.clear();
			if (result != null) {
				for (Map<String, String> item : result) {
					DataItem dataItem = new DataItem(item);
					dataItem.isHeader = false;
					data.add(dataItem);
				}
				if (result != null && result.size() > 0) {
					// Every key besides the fixed site fields is a per-brand week column
					Map<String, String> temp = result.get(0);
					// Only the first row's keys are read, so every row is expected to have the
					// same column keys. A key missing from a later row shows as an empty cell.
					for (String key : temp.keySet()) {
						if ("Channel_Id".equalsIgnoreCase(key)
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

				// A plain string sort puts all keys of one brand prefix before the other's and
				// orders each brand's weeks by key text.
				Collections.sort(columns);
				for (String column : columns) {

					TextView lbl = new TextView(getActivity());
					lbl.setGravity(Gravity.CENTER);
					lbl.setPadding(5, 5, 5, 5);
					lbl.setTextColor(Color.WHITE);
					lbl.setMinWidth(90);
					// The heading is the key's last two characters, so a key ending in 12 is
					// labelled 12. A key shorter than two characters makes substring throw.
					lbl.setText(column.substring(column.length() - 2,
							column.length()));

					TextView linesplit = new TextView(getActivity());
					linesplit.setBackgroundResource(R.color.COLOR_FFFFFF);
					LinearLayout.LayoutParams param_text = new LinearLayout.LayoutParams(
							0, ViewGroup.LayoutParams.MATCH_PARENT);
					param_text.weight = 1;
					if (column.startsWith("SAMSUNG_")) {
						panel_samsung.addView(lbl, param_text);
						panel_samsung.addView(linesplit,
								new ViewGroup.LayoutParams(1,
										ViewGroup.LayoutParams.MATCH_PARENT));
					} else if (column.startsWith("SONY_")) {
						panel_sony.addView(lbl, param_text);
						panel_sony.addView(linesplit,
								new ViewGroup.LayoutParams(1,
										ViewGroup.LayoutParams.MATCH_PARENT));
					}
				}

			}

			// The adapter is rebuilt for every result, so even an empty list replaces the previous
			// rows.
			adapter = new ListViewAdapter(
					getActivity(),
					R.layout.itemlist_dashboard_report_weekly_ftvshelfshare_byshop,
					data);
			lv_data.setAdapter(adapter);
			isLoading = false;
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from touching views after the fragment is gone.
		if (loadDataTask != null)
			loadDataTask.cancel(true);
	}

	private class SpinnerAdapter extends YAdapter<Map<String, String>> {
		public SpinnerAdapter(Context context,
				ArrayList<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public long getItemId(int position) {
			Map<String, String> item = getItem(position);
			// Returns the category id stored under KEY, or -1 when there is no item. This id
			// becomes cate_id in execute's request.
			return item != null ? Long.parseLong(item.get("KEY")) : -1;
		}

		@Override
		public View getViewItem(int position, View view, ViewGroup viewGroup) {
			TextView view_init = null;
			Map<String, String> item = getItem(position);
			// Reuses the recycled label when one is given. The drop-down version below differs
			// only in its taller vertical padding.
			if (view == null) {
				view_init = new TextView(getContext());
				view_init.setPadding(5, 2, 5, 2);
				view_init.setTextColor(Color.BLACK);
				view_init.setGravity(Gravity.CENTER);
			} else {
				view_init = (TextView) view;
			}
			view_init.setText(item.get("VALUE"));
			return view_init;
		}

		@Override
		public View getDropDownView(int position, View view, ViewGroup parent) {
			TextView view_init = null;
			Map<String, String> item = getItem(position);

			if (view == null) {
				view_init = new TextView(getContext());
				view_init.setPadding(5, 25, 5, 25);
				view_init.setTextColor(Color.BLACK);
				view_init.setGravity(Gravity.CENTER);
			} else {
				view_init = (TextView) view;
			}
			view_init.setText(item.get("VALUE"));
			return view_init;
		}
	}

	@Override
	public void onActive() {
	}

}
