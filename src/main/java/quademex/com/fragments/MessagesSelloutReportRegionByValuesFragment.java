/*
 * Shows a sell-out report by region as a list of shops with a red total row at the end, and a
 * spinner choosing which column fills each row's value cell. On every resume it asks the host
 * activity for the data for its Title argument and sums each numeric column into the total row. It
 * then computes a percent for Nationwide rows and the total, and rebuilds the spinner from the
 * first row's keys. The spinner index is kept in the position field and read by every row when the
 * adapter is notified.
 */
package quademex.com.fragments;

import quademex.com.core.YFragment;
import quademex.com.srsmobile.R;
import quademex.com.srsmobile.interfaces.OnFragmentLoadData;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessagesSelloutReportRegionByValuesFragment extends YFragment implements AdapterView.OnItemSelectedListener {

	private ListView lv_data = null;
	private OnFragmentLoadData onFragmentLoadData;
	private Spinner spinner;
	int position = 0;
	private ListViewAdapter adapter;
	final ArrayList<String> columns = new ArrayList<String>();
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

		
		View v = inflater.inflate(R.layout.fragment_messages_sellout, container,false);
		lv_data = (ListView) v.findViewById(R.id.listView1);
		spinner = (Spinner) v.findViewById(R.id.spinner1);
		spinner.setOnItemSelectedListener(MessagesSelloutReportRegionByValuesFragment.this);
        return v;
	}


	public void onResume() {
		super.onResume();
		loadData();
	}
	private void loadData() {

		final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		ArrayList<Map<String, String>> _data = onFragmentLoadData.Load(getArguments().getString("Title"));
		// The total row carries "Total" in its three text columns; getView recognises it by Shop
		// Name and paints it red.
		Map<String, String> total = new HashMap<String, String>();
		
		 total.put("Region", "Total");
		 total.put("Shop Code", "Total");
		 total.put("Shop Name", "Total");
		 
		if (_data != null && _data.size() > 0) {
			
			// Sum every numeric column into the total row
			DecimalFormat f = new DecimalFormat("#,##0");
			for (Map<String, String> item : _data) {
				for (String key : item.keySet()) {
					if (!"Region".equalsIgnoreCase(key) && !"Shop Code".equalsIgnoreCase(key) && !"Shop Name".equalsIgnoreCase(key)  && !"percent".equalsIgnoreCase(key))
					{
						// Seeding "0" lets the first parse of a new key succeed, so the total also
						// covers columns that only some rows have.
						if(!total.containsKey(key))
							total.put(key, "0");
						try {
							Number actual = f.parse(item.get(key));
							Number totalActual =  f.parse(total.get(key));
							total.put(key, f.format(actual.doubleValue() + totalActual.doubleValue()));
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Percent is Actual divided by Target, rounded to a whole percent: Actual "1,500"
				// and Target "2,000" give "75%". If either is missing or cannot be parsed, the
				// exception is swallowed and the row keeps whatever Percent it had.
				if("Nationwide".equalsIgnoreCase(item.get("Region")))
				{
					try
					{
						item.put("Percent", Math.round(f.parse(item.get("Actual")).doubleValue() / f.parse(item.get("Target")).doubleValue() * 100 )+ "%");
					}catch(Exception e){}
				}
				
			}
			try
			{
				total.put("Percent", Math.round(f.parse(total.get("Actual")).doubleValue() / f.parse(total.get("Target")).doubleValue() * 100 )+ "%");
			}catch(Exception e){}
			
			// The total is appended to the loader's own list, so it is the last row and the
			// adapter sees it without a copy.
			_data.add(total);
		}

		adapter = new ListViewAdapter(getActivity(), R.layout.itemlist_messages_sellout, _data);
		lv_data.setAdapter(adapter);
		
		
		
		columns.clear();
		// "Total" is always the first spinner entry and stands for the Actual column. The other
		// entries are the first row's remaining keys in the map's iteration order, unsorted.
		columns.add("Total");
		if(_data !=null && _data.size()>0){
		Map<String, String> item = _data.get(0);
		for (String key : item.keySet()) {
			
			if(!"Region".equalsIgnoreCase(key) &&!"Shop Code".equalsIgnoreCase(key) &&!"Shop Name".equalsIgnoreCase(key) && !"actual".equalsIgnoreCase(key) && !"target".equalsIgnoreCase(key)&& !"Promoter".equalsIgnoreCase(key)&& !"percent".equalsIgnoreCase(key)){
				columns.add(key);
			}
		}
		}
		
		ArrayAdapter<String> spAdapter = new ArrayAdapter<String>(
				getActivity(), R.layout.item_text, columns);
		spinner.setAdapter(spAdapter);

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
		private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		private ImageLoader loader;
		private int id_viewResouces ;
		
		public ListViewAdapter(Context context, int id_viewResouces ,
				ArrayList<Map<String, String>> data) {
			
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

			View view = convertView;
			if (view == null) {
				view = lInflater.inflate(id_viewResouces, parent, false);
			}
			// The last item is the total row whenever any data was loaded.
			final Map<String, String> item = (Map<String, String>) getItem(index);
			TextView lbl_shop_name = (TextView) view.findViewById(R.id.lbl_shop_name);
			TextView lbl_target = (TextView) view.findViewById(R.id.lbl_target);
			TextView lbl_percent = (TextView) view.findViewById(R.id.lbl_percent);
			TextView lbl_value = (TextView) view.findViewById(R.id.lbl_value);
			TextView lbl_Promoter = (TextView) view.findViewById(R.id.lbl_Promoter);
			lbl_shop_name.setText(item.get("Shop Name"));
			if("Total".equalsIgnoreCase(item.get("Shop Name")))
			{
				view.setBackgroundResource(R.color.COLOR_RED);
			}else 
			{
			// Other rows alternate by index: even rows use COLOR_F1F1F1 and odd rows COLOR_FFFFFF.
			// Every branch sets a background because convertView is reused, so a recycled total
			// row does not stay red.
			if(index % 2 ==0)view.setBackgroundResource(R.color.COLOR_F1F1F1);
			else view.setBackgroundResource(R.color.COLOR_FFFFFF);}
			
			lbl_target.setText(item.get("Target"));
			
			lbl_percent.setText(item.get("Percent"));
			lbl_Promoter.setText(item.get("Promoter"));
			
			// Here position is the fragment's spinner index into columns, not the row index. Index
			// 0 ("Total") shows Actual; any other index shows that column's value.
			if(columns.size() > position)
			{
				if("Total".equalsIgnoreCase(columns.get(position))){
					lbl_value.setText(item.get("Actual"));
				}else {
					lbl_value.setText(item.get(columns.get(position)));
				}
			}

			return view;
		
		}
	
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
		// Notifying the adapter redraws the visible rows with the newly chosen column, without
		// reloading the data.
		this.position =pos;
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

}
