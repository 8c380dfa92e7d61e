/*
 * Signs a user in against a remote login endpoint and then loads that user's categories and
 * regions into local storage, all on the IntentService worker thread. The intent supplies a
 * ResultReceiver, the username and the password. These are posted with the device ID, and a reply
 * that carries user_id and access_token is saved to the private SRS_SHARE preferences. The new
 * user ID then drives the category and region requests, whose results go through their
 * controllers. The receiver is told the outcome once at the end.
 */
package quademex.com.services;

import quademex.com.controller.CategoryController;
import quademex.com.controller.RegionController;
import quademex.com.core.Helper;
import quademex.com.entities.Category;
import quademex.com.entities.JSONLogin;
import quademex.com.entities.RegionInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends IntentService {
	public static final int UPDATE_PROGRESS = 8346;
	private HTTPHelper httpHelper = null;
	private CategoryController CateController;
	private RegionController  RegController;
	public LoginService() {
		super("LoginService");
		// One HTTPHelper is built per service instance and reused for the login, category and
		// region posts, and each post sets its own timeout first.
		httpHelper = new HTTPHelper(this);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		SharedPreferences share = this.getSharedPreferences("SRS_SHARE", Context.MODE_PRIVATE);
		ResultReceiver receiver = intent
				.getParcelableExtra("receiver");
		String username = intent.getStringExtra("username");
		String password = intent.getStringExtra("password");
		// Stays null if the telephony lookup throws, so the IMEI parameter is then posted as null
		// and sign-in still goes ahead.
		String imei = null;
		
		try {
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			 imei = tm.getDeviceId();
		} catch (Exception ex) {
			Log.e("Login", ex.toString(), ex);
		}
		
		ArrayList<ParamaterInfo> infos = new ArrayList<ParamaterInfo>();
		infos.add(new ParamaterInfo("username", username));
		infos.add(new ParamaterInfo("password", password));
		infos.add(new ParamaterInfo("IMEI", imei));
		// Null means success. The empty-reply, missing-field and caught-exception paths below set
		// it, and the receiver gets whatever it holds at the end.
		String error = null;
		
		
		try {
			httpHelper.setTimeout(20000);
			String strLogin = httpHelper
					.post(
							"https://api.example/login.ashx",
							infos);
			if(strLogin == null || strLogin.isEmpty())
				error = "Login failed.";
			else {
				
				Helper.Debug.writeLog(112,strLogin);
				JSONObject json = new JSONObject(strLogin);
				
				
				// Both user_id and access_token must be present and non-null; a reply lacking
				// either counts as a failed login and nothing is saved.
				if (json == null || json.isNull("user_id") || json.isNull("access_token")) {
					error = "Login failed.";
				} else {
					
					JSONLogin jsonLogin = new JSONLogin();
					jsonLogin.bindFrom(json);
					
					// The preferences are committed before the category and region requests, so a
					// later category failure reports an error while the user is already stored.
					SharedPreferences.Editor edit = share.edit();
					edit.putInt("user_id", jsonLogin.user_id);
					edit.putString("username", jsonLogin.username);
					edit.putString("password", password);
					edit.putInt("usertype", jsonLogin.user_type);
					edit.putString("fullname", jsonLogin.fullname);
					edit.putInt("pass_changed", jsonLogin.pass_changed);
					edit.putInt("position", jsonLogin.position);
					edit.putString("access_token", jsonLogin.access_token);
					edit.commit();

					CateController =  new CategoryController(this);
					ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
					_lstPara.add(new ParamaterInfo("KEY_FUNCTION", "DISIVIONBYMODEL"));

					_lstPara.add(new ParamaterInfo("user_Id", String.valueOf(jsonLogin.user_id)));

					_lstPara.add(new ParamaterInfo("IsMobile", String.valueOf(jsonLogin.user_type)));

					httpHelper.setTimeout(20000);
					String strData = httpHelper
							.post("https://api.example/Declare.ashx", _lstPara);
					// A reply without a Data array throws JSONException here, which skips the
					// region step and lands in the outer handler with an error message.
					JSONObject jsonobject = new JSONObject(strData);
					JSONArray data = jsonobject.getJSONArray("Data");
					if (data != null && data.length() > 0) {

						ArrayList<Category> list = new ArrayList<Category>();

						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);

							Category cate = new Category();
							cate.bindFrom(item);
							// Each category is stamped with the logged-in user's ID before the
							// whole list is handed to insertNotExists.
							cate.user_Id = jsonLogin.user_id;
							list.add(cate);

						}

						CateController.insertNotExists(list);

					}
					// Get Region ID
					try
					{
						// Every exception in the region step is only logged by the handlers here,
						// so it never sets error and the sign-in is still reported as successful.
						httpHelper.setTimeout(15000);
						ArrayList<ParamaterInfo> _lstParaRegion = new ArrayList<ParamaterInfo>();
						_lstParaRegion.add(new ParamaterInfo("KEY_FUNCTION", "REGIONUSER"));

						String strRegion = httpHelper
								.post("https://api.example/Regions.ashx", _lstParaRegion);
						if(strRegion==null || strRegion.isEmpty() || strRegion=="")
						{
							// No regions: the sign-in still stands and is answered below.
						}
						else
						{

							try {				
								JSONArray jsRegion = new JSONArray(strRegion);			
								ArrayList<RegionInfo> regions = new ArrayList<RegionInfo>();									
								try {
									if(jsRegion!=null)
									{
										if(jsRegion.length()>0)
										{

											for (int i = 0; i < jsRegion.length(); i++) {
												JSONObject jRegion = jsRegion.getJSONObject(i);											
												RegionInfo info = new RegionInfo();
												// region_Id arrives as a JSON string and is parsed
												// to int, so "7" becomes 7. A non-numeric value
												// throws NumberFormatException, which the outer
												// Exception handler of this step logs.
												info.setRegion_Id(Integer.parseInt(jRegion.getString("region_Id")));
												info.setRegion_name(jRegion.getString("region_name"));

												regions.add(info);	
											}

											RegController = new RegionController(this);
											RegController.insert(regions);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} catch (JSONException e) {
								Log.e("JSON Parser", "Error parsing data " + e.toString());
							}



						}
					}
					catch(Exception ex)
					{
						Log.e("Region", ex.toString(), ex);
					}
				}
			}
			
		} catch (JSONException ex) {
			// The three handlers are identical: log, write a debug entry, and put the exception
			// message after the "Login failed:" prefix. Other unchecked exceptions are not caught
			// here and leave the method before the receiver is answered.
			Log.e("Login", ex.toString(), ex);	
			Helper.Debug.writeLog(new Handler(),111,ex);
			error = String.format("Login failed:%s", ex.getMessage());
		} catch (ClientProtocolException ex) {
			Log.e("Login", ex.toString(), ex);	
			Helper.Debug.writeLog(new Handler(),111,ex);
			error = String.format("Login failed:%s", ex.getMessage());
		} catch (IOException ex) {
			Log.e("Login", ex.toString(), ex);	
			Helper.Debug.writeLog(new Handler(),111,ex);
			error = String.format("Login failed:%s", ex.getMessage());
		}
		// Without a receiver the result is dropped; otherwise one bundle carries progress 100 and
		// the error, which is null on success.
		if (receiver != null) {

			Bundle resultData = new Bundle();
			resultData.putInt("progress", 100);
			resultData.putString("error", error);
			receiver.send(UPDATE_PROGRESS, resultData);
		}
	}

	
}
