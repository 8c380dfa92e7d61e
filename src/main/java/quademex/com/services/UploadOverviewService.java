/*
 * Uploads shop overview records, each with its local image file, to a remote endpoint on a
 * YIntentService worker thread. onHandle loads the overviews to send from ShopOverviewController.
 * Upload sends them one by one with their fields as form parameters. SendReceiver reports each
 * result and then a final DONE with progress 100.
 */
package quademex.com.services;

import quademex.com.controller.ShopOverviewController;
import quademex.com.core.YIntentService;
import quademex.com.entities.ShopOverview;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;

import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UploadOverviewService extends YIntentService {
	private ShopOverviewController controller;
	private ArrayList<ShopOverview> Overviews;
	private HTTPHelper http;
	public UploadOverviewService() {
		super("UploadOverviewService");
	}

	@Override
	protected void onHandle(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		controller = new ShopOverviewController(this);
		http=new HTTPHelper(this);
		Overviews = controller.getUploadShopOverview();
		Log.d("Upload", "START UploadOverviewService");
		Upload(receiver);
		SendReceiver(receiver,"DONE",null,true);
	}

	/**
	 * Each reply is a copy of the inherited intent field's extras minus the receiver, plus
	 * messenger, error and progress when given, sent under result code 100.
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
	
	// Uploads the pending overviews one by one, recursing until the list is empty
	private void Upload(ResultReceiver receiver) {
		if (Overviews != null && Overviews.size() != 0) {
			Log.d("Upload", "START UploadOverviewService");
			// The item is removed before the attempt, so each overview is tried once per run
			// whatever the outcome, and the recursion stops when the list is empty.
			ShopOverview item = Overviews.remove(0);
			
			try {
				ArrayList<ParamaterInfo> paramaters = new ArrayList<ParamaterInfo>();
				paramaters.add(new ParamaterInfo("created_date", item.created_date));
				paramaters.add(new ParamaterInfo("note", item.note));
				paramaters.add(new ParamaterInfo("over_cycle", item.over_cycle));
				paramaters.add(new ParamaterInfo("over_image", item.over_image));
				paramaters.add(new ParamaterInfo("over_shopcode", item.over_shopcode));
				paramaters.add(new ParamaterInfo("shop_name", item.shop_name));
				paramaters.add(new ParamaterInfo("_id", item._id));
				paramaters.add(new ParamaterInfo("cate_Id", item.cate_Id));
				SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy");
				SimpleDateFormat objSDFFull = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				
				try {
					// over_transaction is read as epoch milliseconds and sent twice: once as a
					// dd/MM/yyyy date and once as a full date and time, both in the default time
					// zone.
					paramaters.add(new ParamaterInfo("over_transaction", objSDF.format(new Date(item.over_transaction))));
					paramaters.add(new ParamaterInfo("date", objSDFFull.format(new Date(item.over_transaction))));
				}
				catch(Exception ex){}
				
				// If the date formatting throws, the empty handler leaves out whichever date
				// parameters were not yet added and the upload continues without them.
				paramaters.add(new ParamaterInfo("over_type", item.over_type));
				paramaters.add(new ParamaterInfo("shop_Id", item.shop_Id));
				paramaters.add(new ParamaterInfo("shop_overview_id", item.shop_overview_id));
				paramaters.add(new ParamaterInfo("promotion_id", item.promotion_id));
				try {
					http.setTimeout(30000);
					int status = http.uploadFile("https://api.example/UploadImage.ashx",item.local_image,paramaters);
					// Only status 1 counts as success: the overview is flagged uploaded and saved
					// under its _id before OK is sent, and other statuses send ERROR.
					if (status == 1) {
						item.uploaded= true;
						controller.upload(item._id, item);
						SendReceiver(receiver,"OK",null,false);
					}
					else
					{
						SendReceiver(receiver,"ERROR",null,false);
					}
					Log.d("UploadRISService", status+"");
				} catch (Exception e) {
					Log.e(UploadOverviewService.class.getName(), e.toString(), e);
					SendReceiver(receiver,null,"Error: "+e.getMessage(),false);
				}
			} catch (Exception e) {
				Log.e(UploadOverviewService.class.getName(), e.toString(), e);
				SendReceiver(receiver,null,"Error: "+e.getMessage(),false);
			}
			Upload(receiver);
		}
	}
}
