// Stand-in for Google Maps (Google Play services), which can't be had: only the members SRS Mobile calls.
package com.google.android.gms.maps.model;

/** Stand-in for Google Play services Maps (LatLng): only the members SRS Mobile calls. */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * Kept as given; Play services clamps latitude and wraps longitude.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
