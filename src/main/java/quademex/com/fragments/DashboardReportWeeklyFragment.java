/*
 * Shows a weekly report for one title as a list of site rows split by site-group headers, with a
 * spinner choosing which extra column fills each row's value cell. The host activity supplies the
 * data and must implement OnFragmentLoadData; the data is reloaded on every resume. loadData
 * flattens the rows into DataItems, inserting a header item for each group, and builds the spinner
 * from the first row's non-fixed keys. The spinner's selection index is kept in the position
 * field, which every row reads when the list redraws.
 */
package quademex.com.fragments;

import quademex.com.core.YFragment;
import quademex.com.srsmobile.R;
import quademex.com.srsmobile.interfaces.OnFragmentLoadData;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DashboardReportWeeklyFragment extends YFragment implements AdapterView.OnItemSelectedListener{

	private ListView lv_data = null;
	private OnFragmentLoadData onFragmentLoadData;
	private Spinner spinner;
	/**
	 * Index of the selected spinner entry into columns, not a list row. It starts at 0 and changes
	 * only in onItemSelected.
	 */
	int position = 0;
	private ListViewAdapter adapter;
	/**
	 * Sorted names of the selectable report columns. Because the field is final, loadData clears
	 * and refills the same list object each time.
	 */
	final ArrayList<String> columns = new ArrayList<String>();
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_dashboard_report_weekly, container,false);
		lv_data = (ListView) v.findViewById(R.id.listView1);
		spinner = (Spinner) v.findViewById(R.id.spinner1);
		
		spinner.setOnItemSelectedListener(DashboardReportWeeklyFragment.this);
        return v;
	}

	/**
	 * A report row's key-value map plus a flag that turns it into a group header, whose only
	 * content is HeaderName.
	 */
	private class DataItem extends HashMap<String, String>
	{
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
	public void onResume() {
		super.onResume();
		loadData();
	}
	
	private void loadData() {
		 final ArrayList<DataItem> data = new ArrayList<DataItem>();
		// The Title argument chooses which report the activity loads, so the fragment must be
		// created with arguments that hold it.
		ArrayList<Map<String, String>> _data = onFragmentLoadData.Load(getArguments().getString("Title"));
		
		columns.clear();
		
		// Insert a header row before the first item of each site group
		ArrayList<String> header = new ArrayList<String>();
		// A header is emitted only when a group name first appears, and rows are not reordered.
		// Groups A, A, B give header A, row, row, header B, row. Rows land under their own header
		// only if the loader returns each group together.
		for (Map<String, String> item : _data) {
			if(!header.contains(item.get("Site Group"))){
				header.add(item.get("Site Group"));
				DataItem itemHeader = new DataItem();
				itemHeader.setHeader(true);
				itemHeader.setHeaderName(item.get("Site Group"));
				data.add(itemHeader);
			}
			DataItem dataItem = new DataItem(item);
			dataItem.setHeader(false);
			data.add(dataItem);
			
		}
		
		if(_data!=null && _data.size()>0){
		Map<String, String> item = _data.get(0);
		for (String key : item.keySet()) {
			
			// Fixed descriptive columns are skipped case-insensitively. If keys "W02" and "W01"
			// remain, sorting yields ["W01","W02"], and choosing spinner index 1 shows each row's
			// W02 value.
			if(!"Channel_Id".equalsIgnoreCase(key) &&!"Site Group".equalsIgnoreCase(key) &&!"SiteId".equalsIgnoreCase(key) && !"Site code".equalsIgnoreCase(key) && !"Site Name".equalsIgnoreCase(key) && !"Site Grade".equalsIgnoreCase(key)&& !"Promoter".equalsIgnoreCase(key) && !"Weekly Run-Rate".equalsIgnoreCase(key)&& !"Target Run-rate".equalsIgnoreCase(key)){
				columns.add(key);
			}
		}
		}
		Collections.sort(columns);
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_text, columns);
		spinner.setAdapter(spAdapter);
		
		adapter = new ListViewAdapter(getActivity(),
				R.layout.itemlist_dashboard_report_weekly, data);

		lv_data.setAdapter(adapter);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		onFragmentLoadData = (OnFragmentLoadData) activity;
	}
	public class ListViewAdapter extends BaseAdapter
	{
		private Context context = null;
		private LayoutInflater lInflater = null;
		private ArrayList<DataItem> data = new ArrayList<DataItem>();
		private ImageLoader loader;
		private int id_viewResouces ;
		
		public ListViewAdapter(Context context, int id_viewResouces ,
				ArrayList<DataItem> data) {
			
				this.context = context;
				this.loader= new ImageLoader(context);
			    lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    this.id_viewResouces = id_viewResouces;
			    this.data = data;
			
		}
		@Override
		public int getCount() {
			int count=0;
			if(data!=null)
			{
				count = data.size();
				Log.d("getCount", count+"");
			}
			return count;
		}

		@Override
		public Object getItem(int position) {

			return( (data !=null) ? data.get(position) : null);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int index , View convertView, ViewGroup parent) {

			
			// A new view is built on every call instead of reusing convertView, so header
			// TextViews and inflated data rows are never mixed.
			final DataItem item = (DataItem) getItem(index);
			View view ;
			if (!item.isHeader) {
				view = lInflater.inflate(id_viewResouces, parent, false);
				TextView lbl_shop_name = (TextView) view.findViewById(R.id.lbl_shop_name);
				TextView lbl_target = (TextView) view.findViewById(R.id.lbl_target);
				TextView lbl_promoter = (TextView) view.findViewById(R.id.lbl_promoter);
				TextView lbl_value = (TextView) view.findViewById(R.id.lbl_value);
				TextView lbl_total = (TextView) view.findViewById(R.id.lbl_total);
				
				lbl_shop_name.setText(item.get("Site Name"));
				lbl_target.setText(item.get("Site Grade"));
				lbl_promoter.setText(item.get("Promoter"));
				

				lbl_total.setText(item.get("Weekly Run-Rate"));


				// Here position is the fragment's spinner index, not the row index. When columns
				// is empty, for example when the report returned no rows, the value cell keeps its
				// inflated content.
				if (columns.size() > position) {
					lbl_value.setText(item.get(columns.get(position)));
				}
			} else {
				// Header rows are plain TextViews built in code, white on blue, showing the Site
				// Group name.
				TextView text = new TextView(context);
				text.setPadding(10, 10, 10, 10);
				text.setBackgroundColor(Color.BLUE);
				text.setTextColor(Color.WHITE);
				text.setText(item.getHeaderName());
				view = text;
			}

			return view;
		
		}
		
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
		// Storing the index and notifying the adapter makes every visible row re-read its value
		// cell from the newly chosen column; the data itself is not reloaded.
		position = pos;
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
