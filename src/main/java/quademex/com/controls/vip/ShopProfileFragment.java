/*
 * Shows a shop's profile. onCreateView starts LoadDataTask with the fragment's arguments. Its
 * background step posts them to a profile service and flattens the JSON reply into a list of
 * string maps: the label row first, the value row second, then one map per grade. onPostExecute
 * runs on the main thread: it loads a static map image centred on the shop's coordinates, fills
 * panel_infos with one name/value row per label column and then one row per grade, and hides the
 * progress bar.
 */
package quademex.com.controls.vip;

import quademex.com.Adapters.YAdapter;
import quademex.com.fragments.ImageLoader;
import quademex.com.libraries.HTTPHelper;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopProfileFragment extends Fragment implements OnActiveFragment,Runnable {
	/**
	 * Base of the static map request; onPostExecute appends the center and markers parameters,
	 * which is why it ends with '&'.
	 */
	final String Google = "https://maps.googleapis.com/maps/api/staticmap?zoom=16&size=600x300&sensor=false&";
	private LoadDataTask loadDataTask = null;
	private ImageView map_avatar;
	private ImageLoader loader;
	private LinearLayout panel_infos;
	private ProgressBar progressBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v =inflater.inflate(R.layout.fragment_shop_profile, container, false);
		
		map_avatar = (ImageView) v.findViewById(R.id.map_avatar);
		panel_infos = (LinearLayout) v.findViewById(R.id.panel_infos);
		
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE);
			
		// A task is started only when none exists or the previous one has finished, so a load
		// still running is left to complete instead of being posted twice.
		if((loadDataTask == null) || (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.FINISHED)){
			loadDataTask = new LoadDataTask();
			loadDataTask.execute(getArguments());
		}
		
		// Assigned after the task starts, yet still ready for it: onPostExecute is posted to the
		// main thread and cannot run until onCreateView has returned.
		loader = new ImageLoader(getActivity());
		return v;
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the task does
		// not touch this fragment's views after destroy.
		if(loadDataTask !=null){
			loadDataTask.cancel(true);
		}
	}


	@Override
	public void onActive() {
		Log.i("ShopProfileFragment", System.currentTimeMillis() + "");
	}

	@Override
	public void run() {
		
	}
	
	
	/**
	 * The result holds the label map at index 0, the value map at index 1 and grade maps from
	 * index 2. It is null when the post fails, the reply is empty or the JSON cannot be read.
	 */
	public class LoadDataTask extends AsyncTask<Bundle, Void, ArrayList<Map<String, String>>>{

		@Override
		protected ArrayList<Map<String, String>> doInBackground(Bundle... params) {

			ArrayList<Map<String, String>> listShops = new ArrayList<Map<String,String>>();
			
			HTTPHelper http = new HTTPHelper(getActivity());
			
			String strshop = null;
			try {
				// Any exception from the post is printed and leaves strshop null, which the next
				// check turns into a null result.
				strshop = http.post("https://srs.mobile.example/ShopProfile.ashx", params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(strshop== null || strshop.isEmpty()) return null;
			
			try {
				JSONObject jsonShop = new JSONObject(strshop);
				
				if(jsonShop!=null){
					// All three arrays must be present: getJSONArray throws for a missing key, and
					// the catch below then yields a null result.
					JSONArray columns = jsonShop.getJSONArray("Table");
                    JSONArray values = jsonShop.getJSONArray("Table1");
                    JSONArray grades = jsonShop.getJSONArray("Table2");
					
					
					    // Only the first element of Table and of Table1 is read. Table's keys
					    // carry a 4-character prefix before the Table1 key whose value they label.
					    JSONObject item = columns.getJSONObject(0);
					    Map<String, String> labelRow = new HashMap<String, String>();
					    						
					    Iterator<?> iterator = item.keys();
					    while (iterator.hasNext()) {
						   String key = (String) iterator.next();
						
							   // A JSON null is kept as Java null rather than the text "null" that
							   // getString would return.
							   if(item.isNull(key)) 
									{
									    labelRow.put(key, null ); 
									}else {
									    labelRow.put(key, item.getString(key));
									}
						}
					    listShops.add(labelRow);
		   
					    item = values.getJSONObject(0);
					    Map<String, String> valueRow = new HashMap<String, String>();
					    iterator = item.keys();
					    while (iterator.hasNext()) {
						   String key = (String) iterator.next();
						
						   if(item.isNull(key)) 
							{
								valueRow.put(key, null ); 
							}else {
								valueRow.put(key, item.getString(key));
							}
						}
					    listShops.add(valueRow);
	                       		
					    // Each grade object becomes its own map, appended after the value row in
					    // array order.
					    if(grades!=null && grades.length() >0){
					    	for (int i = 0 ; i< grades.length(); i++) {
					    		item = grades.getJSONObject(i);
					    		Map<String, String> gradeRow = new HashMap<String, String>();
					
					    		iterator = item.keys();
					    		while (iterator.hasNext()) {
					    			String key = (String) iterator.next();
					
					    			if(item.isNull(key)) 
					    			{
					    				gradeRow.put(key, null ); 
					    			}else {
					    				gradeRow.put(key, item.getString(key));
					    			}
					    		}
					    		listShops.add(gradeRow);
					    	}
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
			panel_infos.removeAllViews();
			
			if(result !=null && result.size() >0){
				Map<String,String> header = result.get(0);
				Map<String,String> item = result.get(1);
				
				String lat= item.get("shop_latitude");
				String lng= item.get("shop_longitude");
				
				// With lat "10.1" and lng "106.2" this requests center=10.1,106.2 with a red
				// marker labelled C at the same point; %7C is the URL-encoded '|' separator.
				loader.DisplayImage(Google + "center=" + lat +","+ lng + "&markers=color:red%7Ccolor:red%7Clabel:C%7C"+lat+","+lng,map_avatar);
					
				// Sorting the prefixed label keys sets the display order, e.g. "0001shop_name"
				// comes before "0002shop_address" and is shown against the value key "shop_name".
				ArrayList<String> columns = new ArrayList<String>(header.keySet());
				Collections.sort(columns);
			
				for(String column: columns) {
					// Strip the 4-character sort prefix from the column key
					String key = column.substring(4);
					Log.i(column, key);
					// The grade column is left out here because grades are listed separately from
					// the entries after index 1.
					if("grade".equalsIgnoreCase(key)){
						continue;
					}
					
					View v = LayoutInflater.from(getActivity()).inflate(R.layout.itemlist_shopprofile, null,false);
					
					TextView name =(TextView) v.findViewById(R.id.lbl_Name);
					name.setText(header.get(column));
					
					TextView value =(TextView) v.findViewById(R.id.lbl_Value);
					value.setText(item.get(key));
					
					panel_infos.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				}
				
				// Each entry from index 2 gives a row named "Grade " plus its cate_name, showing
				// its shop_date_grade.
				if(result.size() >2){
					for(int i = 2; i<result.size(); i++){
						Map<String,String> grade = result.get(i);
						
						View v = LayoutInflater.from(getActivity()).inflate(R.layout.itemlist_shopprofile, null,false);
						
						TextView name =(TextView) v.findViewById(R.id.lbl_Name);
						name.setText("Grade " + grade.get("cate_name"));
						
						TextView value =(TextView) v.findViewById(R.id.lbl_Value);
						value.setText(grade.get("shop_date_grade"));
						
						panel_infos.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						
					}
					
				
				}
			}
			
			// Reached on every path, including a null result, which leaves the panel empty.
			progressBar.setVisibility(View.GONE);
		
		}
		

		
		
		
	}
	/**
	 * Binds a map to an itemlist_shopprofile row. Every key writes the same two labels, so the row
	 * ends up showing the last key visited and its value.
	 */
	private class WorkingPlanAdapter extends YAdapter<Map<String, String>>{
		private ImageLoader loader;
		public WorkingPlanAdapter(Context context, ArrayList<Map<String, String>> data) {
			super(context, data);
			loader = new ImageLoader(context);
		}
		/**
		 * Casts findViewById's result to whatever type the caller expects, so call sites need no
		 * explicit cast.
		 */
		@SuppressWarnings("unchecked")
		private <T> T findView(View view, int id) {
			return (T) view.findViewById(id);
		}
		
		@Override
		public View getViewItem(int position, View v, ViewGroup parent) {
			if(v==null)
				v = this.Inflater.inflate(R.layout.itemlist_shopprofile, parent,false);

			Map<String,String> item = getItem(position);
			Set<?> keys = item.keySet();
			for(Object obj: keys){
				String key = (String) obj;
				
				((TextView) findView(v, R.id.lbl_Name))			.setText(key);
				((TextView) findView(v, R.id.lbl_Value))			.setText(item.get(key));
				
			}
			return v;
		}
	}
}
