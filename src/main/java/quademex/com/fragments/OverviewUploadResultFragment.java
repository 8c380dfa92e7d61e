/*
 * Lists stored shop-overview records of one overview type, given as the OVERVIEW argument, and
 * uploads them through UploadOverviewService. The button sets a per-type shared-preference flag,
 * disables itself and starts the service with the type and a ResultReceiver. The service's final
 * reply clears the flag and reloads the list, so the yellow highlight tracks which records are
 * still waiting for upload. Each row shows the shop name looked up through a second controller,
 * plus the date and any note.
 */
package quademex.com.fragments;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.ShopController;
import quademex.com.controller.ShopOverviewController;
import quademex.com.core.YFragment;
import quademex.com.core.YSession;
import quademex.com.entities.ShopOverview;
import quademex.com.services.UploadOverviewService;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OverviewUploadResultFragment extends YFragment  implements View.OnClickListener,View.OnLongClickListener{
	private YSession Session;
	private Button button1;
	private ProgressBar progressBar1;
	private ListView listView;
	private ArrayList<ShopOverview> SurveyShops;
	private ThisAdapter adapter;
	private Map<String,Integer> uploadedList;
	 /**
	  * Overview type read from the fragment arguments. It selects which records the controller
	  * returns, which type the service is told to upload and which preference flag is set.
	  */
	 private int OVERVIEW = 0;
	 private ShopController _controller; 
	private ShopOverviewController controller;
	/**
	 * The service's last reply (progress 100) ends the upload, re-enables the button and reloads
	 * the list.
	 */
	private ResultReceiver receiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        	if (resultData != null && resultData.getInt("progress") == 100)
        		OverviewUploadResultFragment.this.endUpload();
        }
    };
	
	@Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		controller = new ShopOverviewController(getActivity());
		_controller = new ShopController(getActivity());
	     Session= new YSession(getActivity()); 
	    
		 final View view = inflater.inflate(R.layout.fragment_ris_upload_result, container, false);
		 button1  = (Button) view.findViewById(R.id.button1);
		 button1.setOnClickListener(this);
		 
		 progressBar1=(ProgressBar) view.findViewById(R.id.progressBar1);
		 listView = (ListView) view.findViewById(R.id.listView1);
 
		 OVERVIEW = getArguments().getInt("OVERVIEW");
		 load();
		  return view;
	}
	private void load()
	{
       SurveyShops = controller.getListUploadGroups(OVERVIEW);
       uploadedList =  controller.GetListCheckUploaded(OVERVIEW);
		// The adapter looks keys up without a null check, so a null result becomes an empty map
		// and nothing is highlighted.
		if( uploadedList==null) uploadedList = new HashMap<String,Integer>();
		adapter = new ThisAdapter(getActivity(), SurveyShops);
		listView.setAdapter(adapter);
		
			
	}
    public void onResume() {
		super.onResume();

	}
    
    void beginUpload()
    {
    	button1.setEnabled(false);
		progressBar1.setVisibility(View.VISIBLE);

		// The flag name includes the type: type 2, for example, writes "OverviewUploadResult2", so
		// uploads of different types keep separate flags.
		Session.getSharedEdit().putBoolean("OverviewUploadResult"+OVERVIEW, true);
		Session.getSharedEdit().commit();

		
    }
    void endUpload()
    {
    	button1.setEnabled(true);
		progressBar1.setVisibility(View.GONE);

		Session.getSharedEdit().putBoolean("OverviewUploadResult"+OVERVIEW, false);
		Session.getSharedEdit().commit();
		// A fragment that has left its screen (closed or rotated during the upload) has no list to reload.
		if (isAdded())
			load();
    }

	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.button1:
			beginUpload();
			Intent intent = new Intent(getActivity(), UploadOverviewService.class);
			// The service receives the same type, so it uploads the records this list shows.
			intent.putExtra("OVERVIEW", OVERVIEW);
            intent.putExtra("receiver", receiver);           
            getActivity().startService(intent);
			break;
		default:
			break;
		}
		
	}
	
	private class ThisAdapter extends YAdapter<ShopOverview>
	{
		public ThisAdapter(Context context, ArrayList<ShopOverview> data) {
			super(context, data);
		}

		public View getViewItem(int position, View view, ViewGroup parent) {
			final ShopOverview item = this.getItem(position);
			// Key matches the format used for the uploaded-status lookup
			String key = item.over_shopcode + "-"+item.cate_Id + "-"+item.over_type + "-"+item.created_date + (item.note==null ? ""  : ("-"+item.note) );
			// The key joins shop code, category, type and date with hyphens. It appends "-note"
			// whenever the note is non-null, even if empty, and "-promotion_id" only when the id
			// is positive. Shop S01, category 3, type 1, date D, null note and promotion 0 give
			// "S01-3-1-D"; with promotion 7 the key becomes "S01-3-1-D-7".
			if(item.promotion_id>0)
			{
				key +=  "-"+item.promotion_id;
			}
			Log.w("dddd1", key);
			if(view==null)
			{
				 view = this.Inflater.inflate(R.layout.activity_shoplist_item, parent, false);
			}
			
			// A non-zero count for the key marks the record as not yet uploaded. The transparent
			// branch clears the yellow left on a recycled row.
			if(uploadedList.containsKey( key) && uploadedList.get(key) !=null && uploadedList.get(key)!=0)
			{
				view.setBackgroundColor(Color.YELLOW);
			}else
			{
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			 ImageView Avatar  = (ImageView) view.findViewById(R.id.img_Avatar);
			 Avatar.setImageResource(R.drawable.folder_image);
			 final TextView shopcode = (TextView) view.findViewById(R.id.lbl_shopcode);
			 // The label first shows the shop code and keeps it unless the lookup callback runs.
			 shopcode.setText(item.over_shopcode);
			 final TextView name = (TextView) view.findViewById(R.id.lbl_Name);
			 
			 // The callback overwrites the label with the shop_name column of the cursor for this
			 // shop code.
			 _controller.getShopShopCode(item.over_shopcode, new ShopController.ForEach() {
				
				public void Run(Cursor e) {
					final int _shop_name = e.getColumnIndex("shop_name");
					
					shopcode.setText(e.getString(_shop_name));
					
				}});
			 
			
			
			// A null or empty note shows the bare date; otherwise the date appears in brackets
			// before the note, for example "[D]:late".
			if(item.note == null || item.note.length()==0)
			{
				name.setText(item.created_date);
			}else 
			{
				name.setText("[" +item.created_date + "]:"+item.note);
			}
			
			return view;
		}
		
	}


	@Override
	public boolean onLongClick(View arg0) {
		return false;
	}
}
