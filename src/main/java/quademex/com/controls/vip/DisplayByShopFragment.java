/*
 * Loads the display images for the shop named in the fragment arguments and lists them grouped by
 * category, with a bold text header before each category's first image. onCreateView binds a
 * WorkingPlanAdapter with no data and starts a LoadDataTask, which posts the arguments to a report
 * endpoint. The task's onPostExecute then passes the rows to the adapter. The adapter's
 * constructor also sets the shared ImageLoader field, which the row listeners and onItemClick use
 * to show an image or open its cached file in an image viewer.
 */
package quademex.com.controls.vip;

import quademex.com.Adapters.YAdapter;
import quademex.com.fragments.ImageLoader;
import quademex.com.libraries.HTTPHelper;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayByShopFragment extends Fragment implements OnActiveFragment, OnItemClickListener{
	private ProgressBar progressBar;
	private WorkingPlanAdapter adapter;
	/**
	 * Assigned only by the WorkingPlanAdapter constructor, so every use must come after
	 * onCreateView has built the adapter.
	 */
	private ImageLoader loader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_displaybyshop, container, false);
		ListView listView = (ListView)v.findViewById(R.id.listView1);
        
		progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        
        adapter = new WorkingPlanAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        // A load starts only when none exists or the last one has finished. A view recreated while
        // a load is running gets no second request; that load still delivers into the new adapter,
        // because onPostExecute reads the adapter field.
        if(loadDataTask == null || 
        		(loadDataTask != null && loadDataTask.getStatus() == Status.FINISHED)){
	        loadDataTask = new LoadDataTask();
			loadDataTask.execute(getArguments());
        }
		return v;
	}
	
	@Override 
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	Toast.makeText(getActivity(), "onClick", Toast.LENGTH_LONG).show();

	   	try{
	   		Map<String, String> item = (Map<String, String>)parent.getItemAtPosition(position);
	   		// Header maps carry only the header key, so they open nothing. Any exception from the
	   		// other rows is reported in a toast.
	   		if(item.containsKey("header") == false){
	   			Intent intent = new Intent(Intent.ACTION_VIEW);
	   			intent.setDataAndType(Uri.fromFile(loader.getFile(item.get("over_image"))), "image/*");
	   			startActivity(intent);
	   		}
	   	}catch(Exception e){
	   		Toast.makeText(getActivity(), "Error: " +e.getMessage(), Toast.LENGTH_LONG).show();
	   		e.printStackTrace();
	   	} 	 
	}
	
	@Override
	public void onActive() {
		
	}
	
	private LoadDataTask  loadDataTask =  null;
    public class LoadDataTask extends AsyncTask<Bundle, Void, ArrayList<Map<String ,String>>> {
    	public LoadDataTask(){
		}
    	
		@Override
		protected ArrayList<Map<String ,String>> doInBackground(Bundle... params) {
			ArrayList<Map<String ,String>> listShops = new ArrayList<Map<String ,String>>();
    		String urlString = "https://mobile-reports.example/DisplayByShop.ashx";
    		
    		HTTPHelper http = new HTTPHelper(getActivity());
    		String    strday = null;
			try {
				strday = http.post(urlString, params[0]);
			} catch (Exception e1) {
				// A failed request leaves strday null, and the task then returns null.
				e1.printStackTrace();
			}
    		if(strday != null && strday.isEmpty() == false) {
				try {
					JSONArray jarrShop = new JSONArray(strday);
					if(jarrShop != null) {
						ArrayList<String> header = new ArrayList<String>();
						
						for(int n = 0; n< jarrShop.length(); n++) {

							JSONObject inObj = jarrShop.getJSONObject(n);
							
							// A header row precedes the first item of each category
							String cate_name = inObj.getString("cate_name");
							// Seen names are tracked across the whole reply, not just the previous
							// row. For example, cate_names A, B, A give header A, the A row,
							// header B, the B row, and then the second A row under B.
							if(header.contains(cate_name) == false) {
								header.add(cate_name);
								
								Map<String ,String> map = new HashMap<String ,String>();
								map.put("header", cate_name);
								listShops.add(map);
							}
							
							Map<String ,String> map = new HashMap<String ,String>();
							for (@SuppressWarnings("unchecked")
							Iterator<String> iter = inObj.keys(); iter.hasNext();) {
								String key = iter.next();
								if(!inObj.isNull(key))
									map.put(key, inObj.getString(key));
								else
									map.put(key, null);
							}
							listShops.add(map);
						}
						return listShops;
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}  
			// A failed request, an empty reply, malformed JSON or an object without cate_name all
			// return null.
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Map<String ,String>> param) {
			super.onPostExecute(param);
			// When the load failed, a null list goes straight to the adapter.
			adapter.setData(param);
			progressBar.setVisibility(View.GONE);
		}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onPostExecute from touching views after the fragment is gone.
		if(loadDataTask != null)
			loadDataTask.cancel(true);
	}
	
    private class WorkingPlanAdapter extends YAdapter<Map<String, String>> {
    	public WorkingPlanAdapter(Context context, ArrayList<Map<String, String>> data) {
    		super(context, data);
    		// Sets the fragment's loader field as a side effect; onItemClick and the row listeners
    		// depend on it.
    		loader = new ImageLoader(context);
    	}
    	
    	private <T extends View> T findView(View parentView, int id){    		
    		return (T)parentView.findViewById(id);
    	}

    	@Override
    	public View getViewItem(int position, View view, ViewGroup viewGroup) {
    		Map<String,String> item = getItem(position);
    		View  root = null;
    		// A new view is built on every call, either a grey bold header label or an image view.
    		if(item.containsKey("header") == true) {
    			TextView view_temp = new TextView(getContext());
    			root = view_temp;
    			view_temp.setPadding(10, 10, 10, 10);
    			view_temp.setBackgroundResource(R.color.COLOR_CCCCCC);
    			view_temp.setText(item.get("header"));
    			view_temp.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
    		} else {
    			ImageView view_foreground = new ImageView(getContext());
    			root = view_foreground;
    			// The image URL is kept in the tag so the listeners can find it from the view
    			// alone.
    			view_foreground.setTag(item.get("over_image"));
    	        // Long press drops the cached image and loads it again
    	        view_foreground.setOnLongClickListener(new OnLongClickListener(){
    				@Override
    				public boolean onLongClick(View v) {
    					loader.clear(v.getTag().toString());
    					loader.DisplayImage(v.getTag().toString(), (ImageView)v);
    					return true;
    				}
    	        });

    	        view_foreground.setOnClickListener(new OnClickListener() {
    	            @Override
    	            public void onClick(View v) {
    	                // Opens the cached file for the tagged URL in any app that shows images.
    	                Intent intent = new Intent(Intent.ACTION_VIEW);
    	                intent.setDataAndType(Uri.fromFile(loader.getFile(v.getTag().toString())), "image/*");
    	                startActivity(intent);
    	            }
    	        });
    	        loader.DisplayImage(item.get("over_image"), view_foreground);
    		}
    		return root;
    	}
    }
}
