package vn.com.quademex.library.locations;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

/**
 * Listens to the GPS and network providers that are enabled and hands each fix to the callback on
 * the handler's thread. Without location permission it gives no fixes.
 */
public class LocationHelper implements ILocationHelper {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager manager;
	private final Handler handler;
	/**
	 * Minimum time between two fixes, in milliseconds, passed to requestLocationUpdates.
	 */
	private final int interval;
	private ILocationCallBack callBack;
	private Location location;
	/**
	 * True once at least one provider accepted the listener. stop and resume rely on it to avoid
	 * registering twice or removing nothing.
	 */
	private boolean requested;

	public LocationHelper(Context context, Handler handler) {
		this(context, handler, 0);
	}

	/**
	 * intervalMs is the least time between two fixes of a provider; 0 takes them as often as the
	 * provider gives them.
	 */
	public LocationHelper(Context context, Handler handler, int intervalMs) {
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.handler = handler;
		this.interval = intervalMs;
	}

	@Override
	public void start(ILocationCallBack callBack) {
		this.callBack = callBack;
		resume();
	}

	@Override
	public void stop() {
		if (requested) {
			manager.removeUpdates(listener);
			requested = false;
		}
	}

	@Override
	public void resume() {
		// Before start there is no callback to deliver to, and a second registration of the
		// listener is skipped.
		if (callBack == null || requested)
			return;
		for (String provider : PROVIDERS) {
			if (manager.isProviderEnabled(provider)) {
				try {
					// Minimum distance 0: updates are limited only by time. The handler's Looper
					// picks the thread of the callbacks.
					manager.requestLocationUpdates(provider, interval, 0, listener, handler.getLooper());
					// Stays false when no provider is enabled or permission is missing, so a later
					// resume tries again.
					requested = true;
				} catch (SecurityException e) {
					// no location permission
				}
			}
		}
	}

	@Override
	public Location getLastLocation() {
		// A fix received by the listener takes precedence over the providers' cached ones.
		if (location != null)
			return location;
		Location best = null;
		for (String provider : PROVIDERS) {
			try {
				Location last = manager.getLastKnownLocation(provider);
				// Of the two providers' cached fixes, the one with the later timestamp wins.
				if (last != null && (best == null || last.getTime() > best.getTime()))
					best = last;
			} catch (SecurityException e) {
				// no location permission
			}
		}
		return best;
	}

	@Override
	public String getProviderName() {
		Location last = getLastLocation();
		return last == null ? null : last.getProvider();
	}

	@Override
	public boolean isEnable() {
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	// All four methods are implemented: before API 30 they have no default bodies.
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			// Kept so that getLastLocation returns this fix from now on.
			location = fix;
			callBack.OnChanged(fix.getProvider(), fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(),
					fix.getTime(), fix.getAltitude(), fix.getSpeed());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
}
