/*
 * Sends attendance check-ins to a remote endpoint. The int-based post_Attendance builds a
 * parameter list and reports success only when the reply is "OK". postAsync_Attendance packs the
 * same values into a Bundle and runs that method through post_AttendanceHandler on a new thread.
 */
package quademex.com.core;

import quademex.com.libraries.HTTPHelper;
import quademex.com.libraries.ParamaterInfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

public class AttendanceHelper extends HTTPHelper {  
	
	public AttendanceHelper(Context context) {
        super(context);
    } 
	// bound to the main looper, so the helper can be made on any thread
	private Handler post_AttendanceHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Keys must match those written by postAsync_Attendance; a missing int key reads as 0.
            Bundle data = msg.getData();
            post_Attendance(data.getInt("emp_id"),data.getString("shop_code"),
            		data.getString("latitude"),data.getString("longitude"),data.getInt("type"),data.getInt("invalid"));
            // Returning false lets the Handler fall through to its own empty handleMessage.
            return false;
        }
    });
	public Boolean post_Attendance(int emp_id, String shop_code,
			String latitude, String longitude, int type, int invalid){  
		ArrayList<ParamaterInfo> _params = new ArrayList<ParamaterInfo>();
		_params.add(new ParamaterInfo("emp_id", emp_id));
		_params.add(new ParamaterInfo("shop_code",shop_code));
		_params.add(new ParamaterInfo("latitude",latitude));
		_params.add(new ParamaterInfo("longitude",longitude));
		_params.add(new ParamaterInfo("type", type));
		_params.add(new ParamaterInfo("invalid", invalid));
		try {
			// Any other reply, including null, gives false, and network or protocol errors are
			// swallowed as false.
			return "OK".equals(this.post("https://mobile-api.example/AttendanceChecking.ashx", _params)) ? true:false; 
		} catch (ClientProtocolException e) { 
		} catch (IOException e) { 
		}
		return false;
	}
	public void postAsync_Attendance(int emp_id, String shop_code,
			String latitude, String longitude, int type, int invalid){  
		Bundle data = new Bundle();
		data.putInt("emp_id", emp_id); 
		data.putString("shop_code", shop_code);
		data.putString("latitude",latitude);
		data.putString("longitude",longitude);
		data.putInt("type", type);
		data.putInt("invalid", invalid);
		final Message msg = new Message();
		msg.setData(data);
		// The post runs on its own thread, never on the caller's (the UI) thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// dispatchMessage runs the callback synchronously on this new thread rather than
				// the main looper, and the Boolean result is discarded.
				post_AttendanceHandler.dispatchMessage(msg);
			}
		}).start();
	}
	/**
	 * Uses different keys from the int overload, returns the raw reply and lets every exception
	 * reach the caller.
	 */
	public String post_Attendance(String shop_Id, String emp_mobile,
			String date_check, String latitude, String longitude, String type,
			String invalid, String distance) throws Exception {
		Bundle data = new Bundle();
		data.putString("shop_Id", shop_Id);
		data.putString("emp_mobile", emp_mobile);
		data.putString("latitude",latitude);
		data.putString("longitude",longitude);
		data.putString("type", type);
		data.putString("invalid", invalid);
		data.putString("distance", distance);
		data.putString("date_check", date_check);  
		return post("https://mobile-api.example/AttendanceChecking.ashx", data);
	}  
}
