/*
 * Shows a list of employees with their phone numbers, a seven-day schedule row and a photo, under
 * a header with today's date and week number. onCreateView fills the header from the shared
 * calendar field, attaches an empty WorkingPlanAdapter and starts LoadDataTask. That task posts
 * the fragment's arguments to a remote endpoint and parses the JSON array reply into one string
 * map per employee. onPostExecute hands the list to the adapter and hides the progress bar, and
 * the adapter uses the same calendar to pick which weekday column to highlight.
 */
package quademex.com.controls.vip;

import quademex.com.Adapters.YAdapter;
import quademex.com.fragments.ImageLoader;
import quademex.com.libraries.HTTPHelper;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class WorkingPlanFragment extends Fragment implements OnActiveFragment {
	private ProgressBar progressBar;
	/**
	 * Shared by the header label and the adapter's highlight; onCreateView runs before onResume,
	 * so on first display the header uses the time this field was initialised.
	 */
	Calendar calendar = Calendar.getInstance();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_workingplan, container, false); 
		ListView listView = (ListView) view.findViewById(R.id.listView1);
		TextView lbl_today = (TextView) view.findViewById(R.id.lbl_today);
		// MONTH is zero-based, hence the +1: in January get(MONTH) returns 0 and the label shows
		// 1.
		lbl_today.setText("Today " +calendar.get(Calendar.DAY_OF_MONTH)+"/" + (calendar.get(Calendar.MONTH)+1)+"/"+ calendar.get(Calendar.YEAR)+ ", Week " + calendar.get(Calendar.WEEK_OF_YEAR));
		this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		this.progressBar.setVisibility(View.VISIBLE);
		adapter = new WorkingPlanAdapter(getActivity(),null);
		listView.setAdapter(adapter);
		// A new load starts only when none has been made or the last one has finished, so
		// recreating the view during a running load does not send a second request.
		if((this.loadDataTask == null) || 
	               (this.loadDataTask != null && this.loadDataTask.getStatus() == AsyncTask.Status.FINISHED)){
			this.loadDataTask = new LoadDataTask();
			this.loadDataTask.execute(getArguments());
		}
		return view;
	}
	@Override
	public void onResume() {
		// Resets the shared calendar to now, so rows bound after resuming highlight the current
		// weekday.
		calendar.setTime(new Date(System.currentTimeMillis()));
		super.onResume();
	}

	@Override
	public void onActive() {
	}
	public class LoadDataTask extends AsyncTask<Bundle, Void, ArrayList<Map<String, String>>>{
		@Override
		protected ArrayList<Map<String, String>> doInBackground(Bundle... params) {
			ArrayList<Map<String, String>> listShops = new ArrayList<Map<String,String>>();
			HTTPHelper http = new HTTPHelper(getActivity());
			String strshop = null;
			try {
				strshop = http.post("https://mobile-api.example/ContactList.ashx", params[0]);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(strshop!=null && !strshop.isEmpty()){
				try {
					JSONArray jarrShop = new JSONArray(strshop);
					if(jarrShop!=null){
						for(int n = 0; n<jarrShop.length(); n++){
							JSONObject item = jarrShop.getJSONObject(n);
							Map<String, String> map = new HashMap<String, String>();
							Iterator<String> keys = item.keys(); 
							while(keys.hasNext()){
								String key = keys.next();
								// JSON null values are stored as Java null; every other value is
								// stored as getString's text, so a number 5 becomes "5".
								if(item.isNull(key)){
									map.put(key, null);
								}else
								map.put(key, item.getString(key));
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
			super.onPostExecute(result);
			// Runs on the UI thread, so views can be touched here; result is null when the load
			// failed.
			adapter.setData(result);
			progressBar.setVisibility(View.GONE);
		}
	}
	private WorkingPlanAdapter adapter; 
    private class WorkingPlanAdapter extends YAdapter<Map<String,String>>{
    	private ImageLoader loader;
        public WorkingPlanAdapter(Context context,
                ArrayList<Map<String, String>> data) {
            super(context, data);
            this.loader = new ImageLoader(context);         
        }
        @SuppressWarnings("unchecked")
        private<T> T findView(View view, int id){
            return (T) view.findViewById(id);
        }
        @Override
        public View getViewItem(int position, View v, ViewGroup parent) {
            if(null == v){
                v = Inflater.inflate(R.layout.itemlist_employee_in_shop, parent, false);
            }
            final Map<String, String> item = getItem(position);
            ((TextView) findView(v, R.id.txtName)).setText(item.get("emp_name")+" ("+item.get("emp_position") + ")");
            ((TextView) findView(v, R.id.txt_Phone)).setText(item.get("emp_mobile")); 
            (( View) findView(v, R.id.txt_Phone)).setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) {
					// The tel: URI is built by string concatenation, so a missing emp_mobile
					// yields "tel:null".
					Intent callIntent = new Intent(Intent.ACTION_CALL);           
					callIntent.setData(Uri.parse("tel:"+ item.get("emp_mobile")));  
					callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					startActivity(callIntent);                         
				}
			});

            TextView txtSun = (TextView) findView(v,R.id.txtSun); 
            txtSun.setText(item.get("Sun"));
            TextView txtMon = (TextView) findView(v,R.id.txtMon); 
            txtMon.setText(item.get("Mon"));
            TextView txtTue =  (TextView) findView(v,R.id.txtTue); 
            txtTue.setText(item.get("Tue"));
            TextView txtWed =  (TextView) findView(v,R.id.txtWed); 
            txtWed.setText(item.get("Wed"));
            TextView txtThu =  (TextView) findView(v,R.id.txtThu); 
            txtThu.setText(item.get("Thu"));
            TextView txtFri =  (TextView) findView(v,R.id.txtFri); 
            txtFri.setText(item.get("Fri"));
            TextView txtSat =  (TextView) findView(v,R.id.txtSat); 
            txtSat.setText(item.get("Sat")); 
             
            // Highlight today's column
            switch (calendar.get(Calendar.DAY_OF_WEEK)) { 
	        case Calendar.SUNDAY:
	        	txtSun.setBackgroundResource(R.color.COLOR_RED);
	            break;
	        case Calendar.MONDAY:
	        	txtMon.setBackgroundResource(R.color.COLOR_RED);
	            break;
	        case Calendar.TUESDAY:
	        	txtTue.setBackgroundResource(R.color.COLOR_RED);
	            break;
	        case Calendar.WEDNESDAY:
	        	txtWed.setBackgroundResource(R.color.COLOR_RED);
	            break;
	        case Calendar.THURSDAY:
	        	txtThu.setBackgroundResource(R.color.COLOR_RED);
	            break;
	        case Calendar.FRIDAY:
	        	txtFri.setBackgroundResource(R.color.COLOR_RED);
	            break;
	        case Calendar.SATURDAY:
	        	txtSat.setBackgroundResource(R.color.COLOR_RED);
	            break;
            }
            final String img = "https://media.example/images/emp_images/" + item.get("image_name");
            final ImageView imageView = (ImageView) findView(v, R.id.imageView1); 
            // The URL is kept as the view's tag because the long-click handler receives only the
            // view and must read back the URL of the row currently bound to it.
            imageView.setTag(img); 
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Asks the loader to clear that URL, then displays it again, so a long press
					// retries the photo.
					loader.clear(v.getTag().toString());
					loader.DisplayImage(v.getTag().toString(), (ImageView)v);
					return true;
				}
			}); 
            loader.DisplayImage(img, imageView);  
            return v;
        }   
    }
	private LoadDataTask loadDataTask;
	@Override
	public void onDestroy() {
		super.onDestroy(); 
		// Cancelling with interruption can stop a request in flight; a cancelled AsyncTask calls
		// onCancelled instead of onPostExecute, so the adapter is not touched.
		if(loadDataTask!=null)
			loadDataTask.cancel(true);
	}

}
