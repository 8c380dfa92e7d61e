/*
 * Uploads stored survey results to a server one shop at a time and reports each outcome to the
 * caller's ResultReceiver. onHandle builds the controller and HTTP helper, loads the list of shops
 * that have results, then hands off to Upload. Upload uses the shared Index field to walk that
 * list by calling itself once per shop. For each shop it sends the results as a JSON array and, on
 * success, marks them uploaded. A final "DONE" message with progress 100 follows the whole walk.
 */
package quademex.com.services;

import quademex.com.controller.SurveyResultController;
import quademex.com.core.YIntentService;
import quademex.com.entities.SurveyResultInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;

import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadRISService extends YIntentService{
	private SurveyResultController controller;
	private HTTPHelper http;
	private ArrayList<SurveyResultInfo> SurveyShops;
	/**
	 * Position of the last shop handled; -1 means none yet, so the first ++Index in Upload reads
	 * element 0.
	 */
	private int Index = -1; 
	@Override
	protected void onHandle(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		try {
			// Reset on every request because the field lives on the service instance; without it a
			// second request would start after the first one's last shop and upload nothing.
			Index = -1; 
			controller = new SurveyResultController(this);
			http = new HTTPHelper(this);
			
			SurveyShops = controller.getSurveyShop();
			Upload(receiver);
			// Reached only after Upload has walked the whole list, since per-shop failures are
			// caught and reported inside Upload; an exception from loading the shop list lands in
			// the catch and still ends with "DONE", plus the message.
			SendReceiver(receiver, "DONE", null, true);
		} catch (Exception e) {
			SendReceiver(receiver, "DONE", e.getMessage(), true);
		}
	}
	
	/**
	 * The result bundle is built from a copy of the service's intent with "receiver" removed, so
	 * the ResultReceiver itself is not sent back; result code is always 100, and progress 100 is
	 * added only for the final message.
	 */
	private void SendReceiver(ResultReceiver receiver, String messenger, String error, boolean done){
		Intent data = new Intent(this.intent);
		data.removeExtra("receiver");
		if(messenger != null && messenger.length() > 0)
			data.putExtra("messenger", messenger);
		if(error != null && error.length() > 0)
			data.putExtra("error", error);
		if(done)
			data.putExtra("progress", 100);
		if(receiver != null)
			receiver.send(100, data.getExtras());
	}
	private void Upload(ResultReceiver receiver){
		if(SurveyShops == null || SurveyShops.size() == 0)
			return;
		// Ends the self-recursion: with 3 shops, Index reaches 2 on the third call and the fourth
		// call returns here.
		if(Index >= (SurveyShops.size() - 1))
			return;
		Log.d("Upload", "START");
		SurveyResultInfo shop = SurveyShops.get(++Index);
		try {
			int Shop_Id = shop.shop_Id;
			int cate_id = shop.cate_Id;
			String data_check= shop.data_check;
			ArrayList<SurveyResultInfo> surveys = controller.getSurveyByShop(cate_id, Shop_Id, data_check);
			if( surveys != null && surveys.size() != 0){
				try{					
					JSONArray array = new JSONArray();
					for(SurveyResultInfo item: surveys){
						JSONObject object = new JSONObject();
						object.put("_id", item._id);
						object.put("answer_Id", item.answer_Id);
						object.put("cate_Id", item.cate_Id);
						object.put("question_Id", item.question_Id);
						object.put("shop_Id", item.shop_Id);
						object.put("value", item.value);
						object.put("create_date", item.create_date);
						object.put("data_check", item.data_check);
						object.put("type", item.type);
						array.put(object);
					}
					if(array.length() > 0){
						Log.d("Upload", "START HTTP");
						// The whole array becomes one byte payload in the platform's default
						// charset, passed as the single file to uploadFile.
						byte[] bytes = array.toString().getBytes(
		                        Charset.defaultCharset());
						ArrayList<ParamaterInfo> paras = new ArrayList<ParamaterInfo>();
						paras.add(new ParamaterInfo("shop_Id", Shop_Id));
						paras.add(new ParamaterInfo("cate_id", cate_id));
						paras.add(new ParamaterInfo("data_check", data_check));
						try {
							http.setTimeout(20000);
							// A return of 1 counts as success; any other value sends "ERROR" and
							// leaves the results unmarked.
							int rs = http.uploadFile("https://server.example/RISResult.ashx", paras, new byte[][]{bytes});							
							if(rs == 1){
								controller.setUploaded(cate_id, Shop_Id, data_check, true);
								SendReceiver(receiver, "OK", null, false);
							}else{
								SendReceiver(receiver, "ERROR", null, false);
							}
							Log.d("UploadRISService", ""+rs);							
						} catch (Exception e) { 
							Log.e(UploadRISService.class.getName(), e.toString(), e);
							SendReceiver(receiver, null, "Error: " + e.getMessage(), false);
						}	
						
					}
				}catch(JSONException ex){
					Log.e(UploadRISService.class.getName(), ex.toString(), ex);
					SendReceiver(receiver, null, "Error: " + ex.getMessage(), false);
				} 
			}
		} catch (Exception e) {
			Log.e(UploadRISService.class.getName(), e.toString(), e);
			SendReceiver(receiver, null, "Error: " + e.getMessage(), false);
		}
		// Runs after every shop whether it succeeded, failed or had no results, so one bad shop
		// does not stop the rest; stack depth grows by one frame per shop.
		Upload(receiver);
	}
	public UploadRISService() {
		super("UploadRISService");
	}

}
