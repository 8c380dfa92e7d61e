// Stand-in for Google Maps (Google Play services), which can't be had: only the members SRS Mobile calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Play services Maps (CameraUpdate): only the members SRS Mobile calls.
 * A new camera target (null: unchanged) and zoom (NaN: unchanged), applied by GoogleMap.
 */
public final class CameraUpdate {
	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
