/*
 * Lists the shop attendance groups the controller reports and lets the user send them to the
 * server through UploadAttendenceService. A tap on the button sets a shared-preference flag,
 * disables the button and starts the service with a ResultReceiver. The service's final reply
 * clears the flag and reloads the list, so the yellow highlights show what is still pending.
 * Because the flag lives in shared preferences, onResume can restore the busy state on a fragment
 * instance created while an upload is already running.
 */
package quademex.com.fragments;

import quademex.com.Adapters.YAdapter;
import quademex.com.controller.AttendenceController;
import quademex.com.core.YFragment;
import quademex.com.core.YSession;
import quademex.com.entities.AttendanceInfo;
import quademex.com.services.UploadAttendenceService;
import quademex.com.srsmobile.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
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

/**
 * Lists attendance records grouped by shop and starts the attendance upload service, highlighting
 * rows the controller reports as still waiting for upload.
 */
public class AttendenceUploadResultFragment extends YFragment  implements View.OnClickListener{
	private YSession Session;
	private Button button1;
	private ProgressBar progressBar1;
	private ListView listView;
	private ArrayList<AttendanceInfo> SurveyShops;
	private ThisAdapter adapter;
	/**
	 * Maps "shop_code-check_date" to a count from the controller. A non-zero value marks that row
	 * as still waiting for upload; a missing key, null or zero leaves it unmarked.
	 */
	private Map<String,Integer> uploadedList;
	
	private AttendenceController controller;
	/**
	 * Created with a Handler on the thread that builds the fragment, so endUpload runs on the UI
	 * thread; it fires at the service's last reply (progress 100), so a failed upload still
	 * re-enables the button and reloads.
	 */
	private ResultReceiver receiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        	if (resultData != null && resultData.getInt("progress") == 100)
        		AttendenceUploadResultFragment.this.endUpload();
        }
    };
	
	@Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		controller = new AttendenceController(getActivity());
       
       
	     Session= new YSession(getActivity()); 
	    
		 final View view = inflater.inflate(R.layout.fragment_ris_upload_result, container, false);
		 button1  = (Button) view.findViewById(R.id.button1);
		 button1.setOnClickListener(this);
		 
		 progressBar1=(ProgressBar) view.findViewById(R.id.progressBar1);
		 listView = (ListView) view.findViewById(R.id.listView1);
 
		 load();
		  return view;
	}
	private void load()
	{
       SurveyShops = controller.GetUploadGroupByShop();
       uploadedList =  controller.GetListCheckUploaded();
		// The adapter looks keys up on this map without a null check, so a null result from the
		// controller becomes an empty map and no row is highlighted.
		if( uploadedList==null) uploadedList = new HashMap<String,Integer>();
		adapter = new ThisAdapter(getActivity(), SurveyShops);
		listView.setAdapter(adapter);
		
			
	}
    /**
     * A recreated fragment starts with the button enabled even while the service is still working,
     * so the state is rebuilt from the persisted flag. True disables the button and shows the
     * progress bar; false or absent does the reverse.
     */
    public void onResume() {
		super.onResume();

		boolean isUpload = Session.getShared().getBoolean("UploadAttendence", false);
		if (isUpload) {
			button1.setEnabled(false);
			progressBar1.setVisibility(View.VISIBLE);

		} else {
			button1.setEnabled(true);
			progressBar1.setVisibility(View.GONE);
		}
	}
    void beginUpload()
    {
    	button1.setEnabled(false);
		progressBar1.setVisibility(View.VISIBLE);

		// The flag is committed before the service is started, so a screen reopened at once
		// already sees the upload as running.
		Session.getSharedEdit().putBoolean("UploadAttendence", true);
		Session.getSharedEdit().commit();

		
    }
    /**
     * Clears the flag and reloads so newly uploaded rows lose their yellow; a fragment that has left
     * its screen (closed or rotated during the upload) has no list to reload.
     */
    void endUpload()
    {
    	button1.setEnabled(true);
		progressBar1.setVisibility(View.GONE);

		Session.getSharedEdit().putBoolean("UploadAttendence", false);
		Session.getSharedEdit().commit();
		if (isAdded())
			load();
    }

	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.button1:
			beginUpload();
			// The receiver travels inside the Intent so the service can report back; only its
			// progress-100 reply ends the busy state.
			Intent intent = new Intent(getActivity(), UploadAttendenceService.class);
            intent.putExtra("receiver", receiver);           
            getActivity().startService(intent);
			break;
		default:
			break;
		}
		
	}
	
	private class ThisAdapter extends YAdapter<AttendanceInfo>
	{
		public ThisAdapter(Context context, ArrayList<AttendanceInfo> data) {
			super(context, data);
		}

		/**
		 * Builds one row. The lookup key is shop_code and check_date joined by a hyphen, so
		 * shop_code S01 with check_date D looks up "S01-D", and a stored value of 2 paints the row
		 * yellow.
		 */
		public View getViewItem(int position, View view, ViewGroup parent) {
			final AttendanceInfo item = this.getItem(position);
			if(view==null)
			{
				 view = this.Inflater.inflate(R.layout.activity_shoplist_item, parent, false);
			}
			
			// Highlight rows still waiting for upload
			if(uploadedList.containsKey(item.shop_code + "-" + item.check_date) && uploadedList.get(item.shop_code + "-" + item.check_date) !=null && uploadedList.get(item.shop_code + "-" + item.check_date)!=0)
			{
				view.setBackgroundColor(Color.YELLOW);
			}else
			{
				// Views are recycled, so a row that no longer qualifies must be reset here, or a
				// reused yellow view would stay yellow.
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			 ImageView Avatar  = (ImageView) view.findViewById(R.id.img_Avatar);
			 Avatar.setImageResource(R.drawable.attendence_time);
			 TextView shopcode = (TextView) view.findViewById(R.id.lbl_shopcode);
			 TextView name = (TextView) view.findViewById(R.id.lbl_Name);
			 // The code label shows the shop name and the name label shows the check date.
			 shopcode.setText(item.shop_name);
			 name.setText(item.check_date);
			return view;
		}
		
	}
}
