/*
 * Shows attendance records that the server returns for a shop, a date range and a region passed in
 * the launching intent's extras. onCreate reads the extras, prepares a progress dialog and calls
 * GetData directly. GetData posts the filter parameters and converts the JSON array reply with
 * getArrayAttandance. setAdapter then binds the result to the list. The request runs on whichever
 * thread calls GetData, here the one running onCreate. The options menu opens
 * AttendanceServerActivity.
 */
package quademex.com.srsmobile;

import quademex.com.Adapters.AttendanceServerAdapter;
import quademex.com.entities.AttendanceInfo;
import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;
import quademex.com.libraries.Utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceListActivity extends Activity {

	private AttendanceServerAdapter AttAdapter;
	private Bundle bundle;
	private Utility utility;
	private HTTPHelper httphelper;
	private String FromDate = null;
	private String ToDate = null;
	private String ShopCode = null;
	private String EmpCode = null;
	private int User_Id = -1;
	private int RegionId = 0;
	private ArrayList<AttendanceInfo> arrAttendance = new ArrayList<AttendanceInfo>();
	 ListView lstView;
	 ProgressDialog progress = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_list);
		lstView = (ListView) findViewById(R.id.list_attendance_server);
		utility = new Utility();
		httphelper=new HTTPHelper(AttendanceListActivity.this);
				Intent myintent = getIntent();
				// The caller must supply the extras bundle; a missing string key gives null and a
				// missing region_Id gives 0, and these values are sent as they are.
				Bundle data = myintent.getExtras();

				this.ShopCode = data.getString("shop_code");
				this.FromDate=data.getString("FromDate");
				this.ToDate=data.getString("ToDate");
				
				this.RegionId = data.getInt("region_Id");
				getActionBar().setTitle("List Attendance");
				progress = new ProgressDialog(this);
				progress.setMessage("Loading ...");
				progress.setIndeterminate(false);
				progress.setCancelable(false);
				progress.setProgressStyle(progress.STYLE_HORIZONTAL);
			GetData();
	}

	/**
	 * The request function ATTENDANCEREPORT is sent with the date range, shop code and region as
	 * parameters.
	 */
	public void GetData() {
		final ArrayList<ParamaterInfo> _lstPara = new ArrayList<ParamaterInfo>();
		_lstPara.add(new ParamaterInfo("KEY_FUNCTION", "ATTENDANCEREPORT"));
		_lstPara.add(new ParamaterInfo("from_date", FromDate));
		_lstPara.add(new ParamaterInfo("to_date", ToDate));
		_lstPara.add(new ParamaterInfo("shop_code", ShopCode));
		_lstPara.add(new ParamaterInfo("region_Id", RegionId));
		try {
			// 15 × 1000 = 15000 ms timeout for the post.
			this.httphelper.setTimeout(15 * 1000);
				String strAttendance = this.httphelper.post("https://attendance.example/AttendanceServices.ashx", _lstPara);
				// A null or empty reply binds the adapter with a null list; a reply that is not a
				// JSON array is only logged and the list keeps its previous adapter.
				if (strAttendance == null || strAttendance.isEmpty() || strAttendance == "") {
					this.arrAttendance = null;this.setAdapter();
					progress.dismiss();
				} 
				else {
					try {
						JSONArray jsAtt = new JSONArray(strAttendance);
						this.arrAttendance = this.getArrayAttandance(jsAtt);
						this.setAdapter();
					} catch (JSONException e) {
						Log.e("JSON Parser", "Error parsing data " + e.toString());
					}
				}
		} catch (Exception ex) {
			Log.e("Attendance", ex.toString(), ex);
		}
	}
	public void setAdapter()
	{
		AttAdapter = new AttendanceServerAdapter(this,R.layout.activity_attendence_listitem,arrAttendance);		
		lstView.setAdapter(AttAdapter);
	}
	/**
	 * Numeric fields arrive as strings and are parsed here. A JSONException stops the loop and
	 * returns the records parsed so far, while a NumberFormatException propagates to GetData's
	 * outer catch, where it is logged and no adapter is set.
	 */
	public ArrayList<AttendanceInfo> getArrayAttandance(JSONArray atts) 
	{
		ArrayList<AttendanceInfo> tmpAtt = new ArrayList<AttendanceInfo>();
		try {
				for (int i = 0; i < atts.length(); i++) 
				{
					JSONObject item = atts.getJSONObject(i);
					AttendanceInfo ai = new AttendanceInfo();
					ai.setShop_code(item.getString("shop_code"));
					ai.setShop_name(item.getString("shop_name"));
					ai.setLatitude(Double.parseDouble(item.getString("latitude")));
					ai.setLongitude(Double.parseDouble(item.getString("longitude")));
					ai.setType(Integer.parseInt(item.getString("type")));
					ai.setCheck_date(item.getString("check_date"));
					ai.setImage_url(item.getString("image_url"));
					 
					// The record's user name is taken from the emp_name key.
					ai.setUser_name(item.getString("emp_name"));
					tmpAtt.add(ai);
				}
		} 
		catch (JSONException e) {
				e.printStackTrace();
		}
		return tmpAtt;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    switch (item.getItemId()) {
	    // The search item opens AttendanceServerActivity without passing any extras.
	    case R.id.menu_searchRIS:
		Intent it= new Intent(AttendanceListActivity.this, AttendanceServerActivity.class);
		startActivity(it);
		return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu resource is inflated from R.layout.menuinput; returning true makes it show.
		getMenuInflater().inflate(R.layout.menuinput, menu);
		return true;
	} 
}
