/*
 * Shows a list of employees with their weekly attendance and planned shifts, loaded from a remote
 * endpoint. onCreate shows a blocking progress dialog and posts LoadRunnable on the Handler field.
 * LoadRunnable asks DownloadService for the data and names receiver for the reply. The receiver
 * turns the returned JSON array into EmployeeWorkingPlanInfo items in listEmployees, wraps that
 * list in a new ListViewAdapter and dismisses the dialog. Each adapter row shows fourteen day
 * labels and an avatar fetched by ImageLoader, and its filter can narrow the rows by name or code.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.ShopsListViewAdapter;
import quademex.com.core.SRSFragmentActivity;
import quademex.com.entities.EmployeeWorkingPlanInfo;
import quademex.com.fragments.ImageLoader;
import quademex.com.libraries.MenuList;
import quademex.com.services.DownloadService;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vip_EmployeeWorkingPlanActivity extends SRSFragmentActivity implements
		AdapterView.OnItemClickListener, TextWatcher {
	private MenuList menuList;
	private ListView lv_data = null;
	private ProgressDialog progress = null;
	private ListViewAdapter adapter;

	/**
	 * Sends request code 1001, the only code onReceiveResult acts on, so only replies to this
	 * request are parsed.
	 */
	private Runnable LoadRunnable = new Runnable() {

		@Override
		public void run() {
			// Build the download request
			Intent intent = new Intent(getBaseContext(), DownloadService.class);
			// Request code, source and result receiver
			intent.putExtra("resultCode", 1001);
			intent.putExtra("url", "https://mobile-api.example/EmployeeWorkingPlan.ashx");
			intent.putExtra("receiver", receiver);
			// add parameters
			Bundle bundle = new Bundle();
			// Every extra the activity was started with is copied and forwarded to the service as
			// a request parameter; with no launch extras an empty bundle is added instead.
			if (getIntent().getExtras() != null) {
				bundle = new Bundle(getIntent().getExtras());
			}
			// Launch extras go in before usertype, so the session's user type replaces any
			// usertype extra the activity was started with.
			intent.putExtras(bundle);

			// Pass user type
			intent.putExtra("usertype", Session.getUserType());
			// Call service
			startService(intent);

			// The list is emptied once the request has been started, so the reply fills it from
			// nothing rather than adding to rows from an earlier load.
			listEmployees.clear();
		}
	};

	/**
	 * Backing rows for the list view: filled only by the receiver, emptied by LoadRunnable, and
	 * handed as is to each new adapter.
	 */
	final ArrayList<EmployeeWorkingPlanInfo> listEmployees = new ArrayList<EmployeeWorkingPlanInfo>();
	/**
	 * Replies reach onReceiveResult through the Handler field given to this ResultReceiver, the
	 * same Handler that LoadRunnable is posted on.
	 */
	private ResultReceiver receiver = new ResultReceiver(Handler) {

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			if (resultCode == 1001) {
				JSONArray jarrEmployee;
				EmployeeWorkingPlanInfo item_employee;
				// A missing, null or empty result skips parsing but still falls through, so an
				// adapter over the empty list is set and the dialog is dismissed.
				if (resultData != null && resultData.containsKey("result"))
					if (resultData.get("result") != null) {

						String strEmployee = resultData.getString("result");
						if (strEmployee != null && !strEmployee.isEmpty()) {
							// Each array element is bound into a new EmployeeWorkingPlanInfo. A
							// JSONException stops the loop and is only logged, and the rows
							// already added are kept.
							try {
								jarrEmployee = new JSONArray(strEmployee);
								if (jarrEmployee != null)
									for (int n = 0; n < jarrEmployee.length(); n++) {
										JSONObject item = jarrEmployee
												.getJSONObject(n);
										item_employee = new EmployeeWorkingPlanInfo();
										item_employee.bindFrom(item);
										listEmployees.add(item_employee);

									}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}
				// A new adapter is built on every reply; it holds listEmployees itself, not a copy.
				adapter = new ListViewAdapter(getApplicationContext(),
						R.layout.item_employee_workingplan, listEmployees);
				lv_data.setAdapter(adapter);
				// The dialog is dismissed only here, so it stays up until a 1001 reply arrives.
				progress.dismiss();
			}
		}
	};
	/**
	 * Returns null for any menu name and position.
	 */
	private MenuList.ClickItem menuClickItem=new MenuList.ClickItem() {

		@Override
		public final Bundle OnClick(String menuName,int postion) {
			return null;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The views are looked up only after initMenu has run with this screen's layout.
		menuList=new MenuList(this);
		menuList.initMenu(this, R.layout.activity_vip_employee_workingplan, menuClickItem);
		// Home is enabled so its taps reach onOptionsItemSelected as android.R.id.home. There they
		// toggle the side menu instead of navigating up.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		// initial views
		lv_data = (ListView) findViewById(R.id.listView1);
		
		lv_data.setOnItemClickListener(this);
		// The dialog cannot be cancelled, so the screen stays blocked until the receiver dismisses
		// it.
		progress = new ProgressDialog(this);
		progress.setMessage("Waiting ...");
		progress.setIndeterminate(false);
		progress.setCancelable(false);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();
		// The load starts 200 ms after onCreate, on the Handler, once the dialog is already
		// showing.
		Handler.postDelayed(LoadRunnable, 200);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean kt = false;
		// A home tap is consumed here to open or close the menu; every other item goes to the
		// superclass.
		if (item.getItemId() == android.R.id.home) {
			menuList.ToggleMenu();
			kt=true;
		}else{
			kt= super.onOptionsItemSelected(item);
		}
	    return kt;
	}
	@Override
	public void onBackPressed() {
		// The side menu is closed before the normal back handling runs.
		menuList.CloseMenu();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with the screen; a reply that comes later finds it already dismissed.
		progress.dismiss();
		super.onDestroy();
	}

	/**
	 * Draws rows from data, while _data keeps the full list that the filter searches. Both start
	 * as the same list passed to the constructor.
	 */
	public class ListViewAdapter extends BaseAdapter implements Filterable {
		private Context context = null;
		private LayoutInflater lInflater = null;
		private ShopsListViewAdapter.ImageHandler handler = null;
		private ArrayList<EmployeeWorkingPlanInfo> data = new ArrayList<EmployeeWorkingPlanInfo>();
		private ArrayList<EmployeeWorkingPlanInfo> _data = new ArrayList<EmployeeWorkingPlanInfo>();
		private ImageLoader loader;
		private int id_viewResouces = 0;

		public ListViewAdapter(Context context, int id_viewResouces,
				ArrayList<EmployeeWorkingPlanInfo> data) {
			this.context = context;
			loader = new ImageLoader(this.context);
			lInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.id_viewResouces = id_viewResouces;
			this.data = data;
			_data = data;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, and getItem gives null in that case instead of
			// throwing.
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data != null ? data.get(position) : null;
		}

		@Override
		public long getItemId(int position) {

			// The row position is used as the id.
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			View view = convertView;
			
			
			// An offered recycled view is reused as is. A new row is inflated only when none is
			// offered, and it is not attached to parent.
			if (view == null) {
				view = lInflater.inflate(id_viewResouces, parent, false);}

			// Bind data
			EmployeeWorkingPlanInfo item = data.get(index);
			
			ImageView avatar = (ImageView) view
					.findViewById(R.id.img_emp_avatar);
			
			TextView emp_code = (TextView) view.findViewById(R.id.lbl_emp_code);
			TextView emp_name = (TextView) view.findViewById(R.id.lbl_emp_name);
			TextView emp_mobile = (TextView) view.findViewById(R.id.lbl_emp_mobile);

			TextView lbl_emp_inout_fr = (TextView) view.findViewById(R.id.lbl_emp_inout_fr);
			TextView lbl_emp_inout_mo = (TextView) view.findViewById(R.id.lbl_emp_inout_mo);
			TextView lbl_emp_inout_sa = (TextView) view.findViewById(R.id.lbl_emp_inout_sa);
			TextView lbl_emp_inout_su = (TextView) view.findViewById(R.id.lbl_emp_inout_su);
			TextView lbl_emp_inout_th = (TextView) view.findViewById(R.id.lbl_emp_inout_th);
			TextView lbl_emp_inout_tu = (TextView) view.findViewById(R.id.lbl_emp_inout_tu);
			TextView lbl_emp_inout_we = (TextView) view.findViewById(R.id.lbl_emp_inout_we);

			TextView lbl_emp_plan_fr = (TextView) view.findViewById(R.id.lbl_emp_plan_fr);
			TextView lbl_emp_plan_mo = (TextView) view.findViewById(R.id.lbl_emp_plan_mo);
			TextView lbl_emp_plan_sa = (TextView) view.findViewById(R.id.lbl_emp_plan_sa);
			TextView lbl_emp_plan_su = (TextView) view.findViewById(R.id.lbl_emp_plan_su);
			TextView lbl_emp_plan_th = (TextView) view.findViewById(R.id.lbl_emp_plan_th);
			TextView lbl_emp_plan_tu = (TextView) view.findViewById(R.id.lbl_emp_plan_tu);
			TextView lbl_emp_plan_we = (TextView) view.findViewById(R.id.lbl_emp_plan_we);
			
			
			// Code and mobile get fixed prefixes, so code E12 shows as "[ID]: E12". The name is
			// shown in upper case.
			emp_code.setText("[ID]: "+item.emp_code);
			emp_name.setText(item.emp_name.toUpperCase());
			emp_mobile.setText("[M]: "+item.emp_mobile);
			
			// Days go by T_1 to T_7 and W_1 to W_7 as Sunday to Saturday.
			lbl_emp_inout_su.setText(item.T_1);
			lbl_emp_inout_mo.setText(item.T_2);
			lbl_emp_inout_tu.setText(item.T_3);
			lbl_emp_inout_we.setText(item.T_4);
			lbl_emp_inout_th.setText(item.T_5);
			lbl_emp_inout_fr.setText(item.T_6);
			lbl_emp_inout_sa.setText(item.T_7);
			
			lbl_emp_plan_su.setText(item.W_1);
			lbl_emp_plan_mo.setText(item.W_2);
			lbl_emp_plan_tu.setText(item.W_3);
			lbl_emp_plan_we.setText(item.W_4);
			lbl_emp_plan_th.setText(item.W_5);
			lbl_emp_plan_fr.setText(item.W_6);
			lbl_emp_plan_sa.setText(item.W_7);
			
			// The avatar URL is built from emp_id and passed to ImageLoader on every bind,
			// including binds into recycled rows.
			loader.DisplayImage("https://mobile-api.example/EmployeeAvatar.ashx?emp_id=" + item.emp_id, avatar);
			

			return view;

		}

		@Override
		public Filter getFilter() {
			// Each call builds a new Filter. As with android.widget.Filter, performFiltering runs
			// off the UI thread and publishResults runs back on it.
			return new Filter() {

				@Override
				protected void publishResults(CharSequence constraint,
						FilterResults results) {
					// When nothing matches, data keeps its current rows and the list is only
					// marked invalidated; otherwise data is swapped for the result list and the
					// rows are redrawn.
					if (results.count == 0)
						notifyDataSetInvalidated();
					else {
						data = (ArrayList<EmployeeWorkingPlanInfo>) results.values;
						notifyDataSetChanged();
					}

				}

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// A null or empty constraint restores the full _data list.
					if (constraint == null || constraint.length() == 0) {

						results.values = _data;
						results.count = _data.size();
					} else {
						ArrayList<EmployeeWorkingPlanInfo> filteredList = new ArrayList<EmployeeWorkingPlanInfo>();
						for (EmployeeWorkingPlanInfo p : _data) {
							// A row matches when the upper-cased constraint occurs anywhere in its
							// upper-cased name or code. For example, "an" matches a name "Anna" or
							// a code "AN01".
							if (p.emp_name.toUpperCase().contains(constraint.toString().toUpperCase()) || p.emp_code.toUpperCase().contains(constraint.toString().toUpperCase()))
								filteredList.add(p);
						}

						results.values = filteredList;
						results.count = filteredList.size();
					}

					return results;
				}
			};

		}

	}

	/**
	 * Row taps do nothing on this screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * The text watcher callbacks do nothing here.
	 */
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
