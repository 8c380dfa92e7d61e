package vn.com.quademex.library.core;

import android.content.Context;
import android.net.ConnectivityManager;

public class Helper {
	
	public static boolean isNetworkAvailable(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either network type being connected counts as available.
		return connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() || 
			   connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
	}

	public static boolean isWifiAvailable(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	}

	public static boolean isMobileAvailable(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
	}

}
