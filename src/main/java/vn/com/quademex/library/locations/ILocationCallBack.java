package vn.com.quademex.library.locations;

/**
 * Receives each location fix, with the values of android.location.Location.
 */
public interface ILocationCallBack {
	/**
	 * Called on the Looper of the Handler given to LocationHelper.
	 */
	void OnChanged(String provider, double latitude, double longitude, float accuracy, long time, double altitude, float speed);
}
