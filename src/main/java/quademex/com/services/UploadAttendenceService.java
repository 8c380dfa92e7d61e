/*
 * Uploads locally stored attendance check records to a remote endpoint one at a time, on the
 * worker thread of the base YIntentService. onHandle loads the pending records from
 * AttendenceController and Upload sends them in order. SendReceiver reports each result to the
 * caller's ResultReceiver, then sends a final DONE message with progress 100.
 */
package quademex.com.services;

import quademex.com.controller.AttendenceController;
import quademex.com.core.AttendanceHelper;
import quademex.com.core.YIntentService;
import quademex.com.entities.AttendanceInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;

import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import java.util.ArrayList;

public class UploadAttendenceService extends YIntentService {
	private AttendenceController controller;
	private ArrayList<AttendanceInfo> Attendances;
	private int Index = -1;
	private HTTPHelper http;
	public UploadAttendenceService() {
		super("UploadAttendenceService");
	}
	@Override
	protected void onHandle(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		Log.d("Upload", "UploadAttendenceService");
		controller = new AttendenceController(this);
		http=new HTTPHelper(this);
		Attendances = controller.GetUpload();
		Upload(receiver);
		SendReceiver(receiver,"DONE",null,true);
		
	}
	
	/**
	 * Builds each reply from a copy of the inherited intent field's extras with the receiver
	 * removed, then adds messenger, error and progress only when given. For example, (receiver,
	 * "OK", null, false) sends the copied extras plus messenger=OK under code 100, with no
	 * progress entry.
	 */
	private void SendReceiver(ResultReceiver receiver,String messenger,String error,boolean done)
	{
		Intent intent = new Intent(this.intent);
		intent.removeExtra("receiver");
		if(messenger!=null && messenger.length()>0)
			intent.putExtra("messenger", messenger);
		if(error!=null && error.length()>0)
			intent.putExtra("error", error);
		if(done)
			intent.putExtra("progress", 100);
		if (receiver != null)
			receiver.send(100, intent.getExtras());
	}
	
	// Uploads the pending items one by one, recursing until the list is empty
	private void Upload(ResultReceiver receiver)
	{
		if (Attendances != null && Attendances.size() != 0) {
			Log.d("Upload", "START");
			// The head is taken off the list before the upload, so each record is tried once per
			// run. Three records give three uploads, and the fourth call finds the list empty and
			// returns.
			AttendanceInfo item = Attendances.remove(0);
			
			try {
				new AttendanceHelper(this.getApplicationContext());
				try {
					ArrayList<ParamaterInfo> paramaters = new ArrayList<ParamaterInfo>();
					
					paramaters.add(new ParamaterInfo("shop_Id", item.shop_Id));
					paramaters.add(new ParamaterInfo("emp_mobile", item.user_name));
					paramaters.add(new ParamaterInfo("latitude", item.latitude));
					paramaters.add(new ParamaterInfo("longitude", item.longitude));
					paramaters.add(new ParamaterInfo("type", item.type));
					paramaters.add(new ParamaterInfo("invalid", item.invalid));
					paramaters.add(new ParamaterInfo("distance", item.distance));
					paramaters.add(new ParamaterInfo("date_check", item.time));
					paramaters.add(new ParamaterInfo("shop_code", item.shop_code));
					
					http.setTimeout(30000);
					// A status of 1 is the only success: the record is then flagged uploaded and
					// saved back under its _id. Any other status just reports ERROR and leaves the
					// record unflagged.
					if (http.uploadFile("https://api.example/AttendanceChecking.ashx",item.image_url,paramaters)== 1) {
						item.uploaded= true;
						controller.upload(item._id, item);
						SendReceiver(receiver,"OK",null,false);
					}
					else
					{
						SendReceiver(receiver,"ERROR",null,false);
					}
					
				} catch (Exception e) {
					Log.e(UploadAttendenceService.class.getName(), e.toString(), e);
					SendReceiver(receiver,null,"Error: "+e.getMessage(),false);
				}
			} catch (Exception e) {
				Log.e(UploadAttendenceService.class.getName(), e.toString(), e);
				SendReceiver(receiver,null,"Error: "+e.getMessage(),false);
			}
			Upload(receiver);
		}
	}
}
