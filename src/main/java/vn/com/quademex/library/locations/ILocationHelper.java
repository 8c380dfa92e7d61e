package vn.com.quademex.library.locations;

import android.location.Location;

/**
 * Source of location fixes. Call start once with a callback, after which stop and resume may
 * alternate.
 */
public interface ILocationHelper {
	/**
	 * Starts listening and hands each fix to callBack.
	 */
	void start(ILocationCallBack callBack);

	/**
	 * Stops listening; calling it again does nothing.
	 */
	void stop();

	/**
	 * Listens again after stop, to the callback given to start.
	 */
	void resume();

	/**
	 * The latest fix, or before any the newest fix the providers know; null when there is none.
	 */
	Location getLastLocation();

	/**
	 * The provider of getLastLocation(), null when there is none.
	 */
	String getProviderName();

	/**
	 * Whether the GPS or the network provider is enabled.
	 */
	boolean isEnable();
}
