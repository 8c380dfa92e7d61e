/*
 * Uploads display-note survey results to a remote endpoint one shop at a time, on a YIntentService
 * worker thread. onHandle gets the shops with notes from SurveyResultController. Upload fetches
 * each shop's results, packs them into one JSON array and sends it as a byte payload. SendReceiver
 * reports OK, ERROR or an error message per shop, then a final DONE with progress 100.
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

public class UploadDisplayNoteService extends YIntentService {
	private SurveyResultController controller;
	private ArrayList<SurveyResultInfo> SurveyShops;
	private HTTPHelper http;

	public UploadDisplayNoteService() {
		super("UploadDisplayNoteService");
	}

	@Override
	protected void onHandle(Intent intent) {
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		Log.d("Upload", "START UploadDisplayNoteService");
		try {
			controller = new SurveyResultController(this);
			http = new HTTPHelper(this);
			SurveyShops = controller.getDisplayNoteShop();

			Upload(receiver);
			SendReceiver(receiver, "DONE", null, true);
		} catch (Exception e) {
			Log.e(UploadDisplayNoteService.class.getName(), e.toString(), e);
			// A failure while building the controller or HTTP helper, or while loading the shops,
			// still ends the run with DONE and progress 100, with its message added as error.
			SendReceiver(receiver, "DONE", e.getMessage(), true);
		}
	}

	private void SendReceiver(ResultReceiver receiver, String messenger, String error, boolean done) {
		// Copies the inherited intent field's extras minus the receiver and adds messenger, error
		// and progress only when each is given; every reply uses result code 100.
		Intent intent = new Intent(this.intent);
		intent.removeExtra("receiver");
		if (messenger != null && messenger.length() > 0) {
			intent.putExtra("messenger", messenger);
		}
		if (error != null && error.length() > 0) {
			intent.putExtra("error", error);
		}
		if (done) {
			intent.putExtra("progress", 100);
		}
		if (receiver != null)
			receiver.send(100, intent.getExtras());
	}

	// Uploads the pending shops one by one, recursing until the list is empty
	private void Upload(ResultReceiver receiver) {
		if (SurveyShops != null && SurveyShops.size() != 0) {
			Log.d("Upload UploadDisplayNoteService", "START");
			// Removing the head before any work means a failed shop is not retried in this run.
			// With two shops, the third call finds the list empty and returns.
			SurveyResultInfo item = SurveyShops.remove(0);

			try {
				int Shop_Id = item.shop_Id;
				int cate_id = item.cate_Id;
				String data_check = item.data_check;
				ArrayList<SurveyResultInfo> data = controller.getDisplayNoteByShop(cate_id, Shop_Id,
						data_check);
				// A shop whose results come back null or empty is skipped without any message to
				// the receiver.
				if (data != null && data.size() != 0) {
					try {
						JSONArray json = new JSONArray();

						for (SurveyResultInfo info : data) {
							JSONObject obj = new JSONObject();
							obj.put("_id", info._id);
							obj.put("answer_Id", info.answer_Id);
							obj.put("cate_Id", info.cate_Id);
							obj.put("question_Id", info.question_Id);
							obj.put("shop_Id", info.shop_Id);
							obj.put("value", info.value);
							obj.put("create_date", info.create_date);
							obj.put("data_check", info.data_check);
							obj.put("type", info.type);
							json.put(obj);
						}

						if (json.length() > 0) {
							Log.d("Upload", "START HTTP");
							// All of the shop's rows travel as a single payload: the array text
							// encoded in the platform default charset, passed as the one element
							// of the byte array list.
							byte[] _data = json.toString().getBytes(Charset.defaultCharset());

							ArrayList<ParamaterInfo> paramaters = new ArrayList<ParamaterInfo>();
	
							paramaters.add(new ParamaterInfo("shop_Id", Shop_Id));
							paramaters.add(new ParamaterInfo("cate_id", cate_id));
							paramaters.add(new ParamaterInfo("data_check", data_check));

							try {
								http.setTimeout(20000);
								int status = http.uploadFile(
										"https://api.example/RISResult.ashx",
										paramaters, new byte[][] { _data });
								// Only status 1 marks the cate_id, shop and data_check group as
								// uploaded; any other status reports ERROR and leaves the group
								// unmarked.
								if (status == 1) {
									controller.setUploadedDisplay(cate_id, Shop_Id, data_check, true);
									SendReceiver(receiver, "OK", null, false);
								} else {
									SendReceiver(receiver, "ERROR", null, false);
								}
								Log.d("UploadRISService", status + "");
							} catch (Exception e) {
								Log.e(UploadDisplayNoteService.class.getName(), e.toString(), e);
								SendReceiver(receiver, null, "Error: " + e.getMessage(), false);
							}
						}
					} catch (JSONException e) {
						Log.e(UploadDisplayNoteService.class.getName(), e.toString(), e);
						SendReceiver(receiver, null, "Error: " + e.getMessage(), false);
					}
				}
			} catch (Exception e) {
				Log.e(UploadDisplayNoteService.class.getName(), e.toString(), e);
				SendReceiver(receiver, null, "Error: " + e.getMessage(), false);
			}
			Upload(receiver);
		}
	}

}
