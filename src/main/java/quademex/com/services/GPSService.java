/*
 * Keeps a location helper running for the life of the service and broadcasts each fix under the
 * LOCATION_FIX action. The latest fix is held in one bundle that OnChanged overwrites and
 * sendLocation sends. Each start command rebroadcasts that bundle, which stays empty until the
 * first fix arrives. START_STICKY asks the system to recreate the service if it is killed.
 */
package quademex.com.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import vn.com.quademex.library.locations.ILocationCallBack;
import vn.com.quademex.library.locations.ILocationHelper;
import vn.com.quademex.library.locations.LocationHelper;

public class GPSService extends Service implements ILocationCallBack {
	public final static String LOCATION_FIX = "quademex.location.gps_fix";

	private ILocationHelper locationHelper;
	private Bundle data;
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not offered, so clients start the service and listen for the broadcast.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		data = new Bundle();
		locationHelper = new LocationHelper(this, handler, 5000);
		locationHelper.start(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendLocation();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		locationHelper.stop();
		super.onDestroy();
	}

	@Override
	public void OnChanged(String provider, double latitude, double longitude, float accuracy, long time, double altitude, float speed) {
		data.putString("provider", provider);
		// The doubles are narrowed to float, so coordinates keep about seven significant digits.
		data.putFloat("latitude", (float) latitude);
		data.putFloat("longitude", (float) longitude);
		data.putFloat("accuracy", accuracy);
		data.putLong("time", time);
		data.putFloat("altitude", (float) altitude);
		data.putFloat("speed", speed);

		sendLocation();
	}

	private void sendLocation() {
		Intent intent = new Intent(LOCATION_FIX);
		intent.putExtras(data);
		sendBroadcast(intent);
	}
}
