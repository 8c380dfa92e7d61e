/*
 * Shows shop rows and bold section headers built from string maps, and filters them by typed text.
 * The same list starts out as both data, which is shown, and _data, which the filter searches.
 * publishResults swaps data for the filter result, and an empty query restores _data. An optional
 * map from shop code to a boolean marks selected rows, and each shop row posts a message to an
 * ImageHandler, which sets the avatar.
 */
package quademex.com.Adapters;

import quademex.com.srsmobile.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ShopsListViewAdapter extends BaseAdapter implements Filterable {

	private int id_viewResouces;
	private Context context = null;
	private LayoutInflater lInflater = null;
	private ImageHandler handler = null;

	/**
	 * data is what the list shows; _data keeps the full list the filter starts from. Both point to
	 * the same list until a filter result is published.
	 */
	private ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> _data = new ArrayList<Map<String, String>>();
	/**
	 * Keyed by shop_code; a true value paints the row blue.
	 */
	private HashMap<String, Boolean> _Slectecd = new HashMap<String, Boolean>();

	public ShopsListViewAdapter(Context context, int _layout, ArrayList<Map<String, String>> _data) {
		this.context = context;
		this.lInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.id_viewResouces = _layout;
		this.data = _data;
		this._data = _data;
	}
	public ShopsListViewAdapter(Context context, int _layout, ArrayList<Map<String, String>> _data, HashMap<String, Boolean> slectecd) {
		this(context,_layout,_data);
		this._Slectecd = slectecd;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		// A row whose map has a "Header" key is a section title; every other row is a shop.
		Map<String, String> itemAdapter = data.get(index);

		View view = null;
		if(itemAdapter.containsKey("Header")){
			TextView tv = new TextView(context);
			tv.setText(itemAdapter.get("Name"));
			tv.setTextSize(18);
			tv.setPadding(10, 10, 10, 10);
			tv.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			tv.setTop(5);
			
			// The "Header" value picks the level. Values 1, 2 and 3 give 10, 15 and 20 pixels of
			// left padding, each with its own background color. A null value leaves a plain bold
			// title, and a non-numeric one makes Integer.parseInt throw.
			if(itemAdapter.get("Header") != null){
				if(Integer.parseInt(itemAdapter.get("Header")) == 1){
					tv.setPadding(10, 10, 10, 10);
					tv.setBackgroundResource(R.color.bg_system);
				}else if(Integer.parseInt(itemAdapter.get("Header")) == 2){
					tv.setPadding(15, 10, 10, 10);
					tv.setBackgroundResource(R.color.COLOR_CCCCCC);
				}else if(Integer.parseInt(itemAdapter.get("Header")) == 3){
					tv.setPadding(20, 10, 10, 10);
					tv.setBackgroundResource(R.color.COLOR_F1F1F1);
				}
			}
			view = tv;
		}
		else{

			// A new row is inflated on every call and convertView is not used, so header TextViews
			// and inflated rows never take each other's place.
			view = lInflater.inflate(id_viewResouces, parent, false);
			// A code missing from the map, or mapped to null or false, leaves the row transparent.
			if(_Slectecd != null && _Slectecd.containsKey(itemAdapter.get("shop_code")) &&
					_Slectecd.get(itemAdapter.get("shop_code")) != null){
				if(_Slectecd.get(itemAdapter.get("shop_code")))
					view.setBackgroundColor(Color.BLUE);
				else
					view.setBackgroundColor(Color.TRANSPARENT);
			}else{
				view.setBackgroundColor(Color.TRANSPARENT);
			}

			ImageView avatar = (ImageView)view.findViewById(R.id.img_Avatar);
			TextView shopcode = (TextView)view.findViewById(R.id.lbl_shopcode);
			TextView name = (TextView)view.findViewById(R.id.lbl_Name);

			shopcode.setText(itemAdapter.get("shop_code"));
			
			// The visit label is shown only when the map has visit_type; because each row is new,
			// no step is needed to hide it.
			if(itemAdapter.containsKey("visit_type")){
				TextView txt_visit = (TextView)view.findViewById(R.id.textView1);
				txt_visit.setVisibility(View.VISIBLE);
				txt_visit.setText(itemAdapter.get("visit_type"));
			}
				
			
			
			name.setText(itemAdapter.get("Name"));

			String linkImage= itemAdapter.get("Avatar");
			// The avatar is set by posting to a handler bound to the calling thread, so it is
			// applied on a later turn of that thread's message loop, after getView returns.
			Message msg = new Message();
			msg.what = 0;
			msg.obj = linkImage;
			handler = new ImageHandler(avatar);
			handler.sendMessage(msg);
		}
		return view;

	}

	@Override
	@SuppressLint("DefaultLocale")
	public Filter getFilter() {
		// Filter runs performFiltering on a worker thread and publishResults on the UI thread, so
		// only publishResults changes data.
		return new Filter() {
			Locale locale = Locale.getDefault();

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {

				data = (ArrayList<Map<String, String>>) results.values;
				notifyDataSetChanged();

			}

			@SuppressLint("DefaultLocale")
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				FilterResults results = new FilterResults();
				// An empty query returns the full list object itself, headers included.
				if (constraint == null || constraint.length() == 0) {
					results.values = _data;
					results.count = _data.size();
					return results;
				}

				ArrayList<Map<String, String>> filteredList = new ArrayList<Map<String, String>>();
				ArrayList<Map<String, String>> searchList = new ArrayList<Map<String, String>>();

				// Terms are upper-cased in the default locale and split on ";". Example: "hcm;abc"
				// first keeps rows whose Region, Channel, Name or shop_code contains HCM, then
				// keeps only those that also contain ABC.
				String serchKey [] = constraint.toString().toUpperCase(locale).split(";");
				searchList = _data;

				// Each ";"-separated term narrows the result of the previous one
				for (String string : serchKey) {

					// Empty terms are skipped, so a query of only ";" leaves the full list,
					// headers included.
					if(string == null || string.length() == 0)
						continue;
					
					Log.i("Search", "COUNT:" + searchList.size());
					Log.i("Search", string + " BEGIN");
					for (Map<String, String> p : searchList) {
						// Header rows never match; Region and Channel are tested only when
						// present.
						if (!p.containsKey("Header") && ((p.get("Region") != null && p.get("Region").toUpperCase(locale).contains(string))
								|| (p.get("Channel") != null && p.get("Channel").toUpperCase(locale).contains(string))
								|| (p.get("Name").toUpperCase(locale).contains(string))
									|| (p.get("shop_code").toUpperCase(locale).contains(string)))) {
							
							Log.i("Search", p.get("Region") + " - " + p.get("Channel") + " - " + p.get("Name"));
							filteredList.add(p);
						}

					}
					Log.i("Search", string + " END");

					// The matches of this term become the list that the next term searches.
					searchList = filteredList;
					filteredList = new ArrayList<Map<String, String>>();

				}

				filteredList = searchList;
				results.values = filteredList;
				results.count = filteredList.size();

				return results;
			}
		};
	}


	/**
	 * A message with what 0 sets the drawable preferences_contact_list as the avatar background,
	 * whatever link the message carries.
	 */
	public class ImageHandler extends Handler {
		private ImageView imgView = null;

		public ImageHandler(ImageView _imgView) {
			imgView = _imgView;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String linkImage = String.valueOf(msg.obj);
				imgView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.preferences_contact_list));
				
				break;
			default:
				break;
			}
		}
	}
}
