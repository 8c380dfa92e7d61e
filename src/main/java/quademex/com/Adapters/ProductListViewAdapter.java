/*
 * Shows a filterable list of rows built from string maps, each supplying title, desc and avatar
 * values. Two list references are kept: _data is the full list given to the constructor or
 * setData, and data is the list shown. Setting the list points both at the same object; the Filter
 * replaces data with a new list of matches. getView fills the title and description and sends a
 * message to an ImageHandler bound to the row's image view, which sets a placeholder drawable on
 * it.
 */
package quademex.com.Adapters;

import quademex.com.srsmobile.R;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class ProductListViewAdapter extends BaseAdapter implements Filterable{
	
	private Context context =null;
	private LayoutInflater  lInflater = null;
	private int id_viewResouces;	
	private ImageHandler handler = null;
	
	/**
	 * getCount, getItem and getView read this list; filtering swaps it for the matches.
	 */
	private ArrayList<Map<String, String>>  data=new ArrayList<Map<String,String>>();		
	/**
	 * Every filter pass starts from this unfiltered list, so earlier filters do not narrow later
	 * ones.
	 */
	private ArrayList<Map<String, String>>  _data=new ArrayList<Map<String,String>>();
	
	public ProductListViewAdapter(Context context,int id_viewResouces)
	{
		this.context = context;
		lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.id_viewResouces = id_viewResouces;
		
	}
	
	public ProductListViewAdapter(Context context,int id_viewResouces, ArrayList<Map<String, String>> data)
	{
		this(context, id_viewResouces);
		this.data = data;
		// Both fields refer to the same list object until a filter result replaces data.
		this._data = data;
	}
	
	
	public void setData(ArrayList<Map<String, String>> data)
	{
		this.data = data;
		this._data = data;
		// Pointing data back at the full list also clears any filter in effect.
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data!= null? data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return data!= null?data.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position, so ids change when a filter changes the rows shown.
		return position;
	}

	@Override
	public View getView( int index,View convertView,ViewGroup parent) {

		View view = convertView;
		if(view == null){
			view = lInflater.inflate(id_viewResouces, parent, false);			
		}

		ImageView avatar = (ImageView)view.findViewById(R.id.img_avatar) ;			
		TextView title = (TextView)view.findViewById(R.id.lbl_title);			
		TextView desc = (TextView)view.findViewById(R.id.lbl_desc);		

		Map<String, String> item= data.get(index);
		title.setText(item.get("title"));
		desc.setText(item.get("desc"));
		
		String src =item.get("avatar");
		// A new Handler is made per bind on the calling thread's Looper. The image view is set
		// when the message is handled, after getView returns.
		Message msg = new Message();
		msg.what =0;
		msg.obj = src;
		handler = new ImageHandler(avatar);
		handler.sendMessage(msg);		
		
		return view;
	}

	public class ImageHandler extends Handler
	{

		private ImageView imgView =null;

		public ImageHandler(ImageView imgView) {
			this.imgView = imgView;
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String.valueOf(msg.obj);
				// Always shows the placeholder image; the URL is not loaded
				imgView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.preferences_contact_list));
				break;

			default:
				break;
			}
		}		
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				// When nothing matches, data keeps its previous list and observers are told the
				// data set is invalidated rather than changed.
				if (results.count == 0) {
                    notifyDataSetInvalidated();
                } else {                
                	// The cast holds because performFiltering always stores an ArrayList of maps.
                	data=(ArrayList<Map<String, String>>) results.values;
                	notifyDataSetChanged();
                }
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				
				FilterResults results = new FilterResults();
				
                // A null or empty constraint shows the full list again.
                if (constraint == null || constraint.length() == 0) {
                    results.values = _data;
                    results.count = _data.size();
                } else {
                    ArrayList<Map<String, String>> filteredList = new ArrayList<Map<String, String>>();
                    for (Map<String, String> p :_data) {
                        // A row matches when its Name or shop_code starts with the constraint,
                        // ignoring case. For example, "ab" matches Name "Abc". Both keys must be
                        // present in every map. These keys differ from the title and desc keys
                        // shown in the row.
                        if (p.get("Name").toUpperCase().startsWith(constraint.toString().toUpperCase())||
                        		p.get("shop_code").toUpperCase().startsWith(constraint.toString().toUpperCase()))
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
