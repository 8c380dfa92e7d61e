// Stand-in for Google Maps (Google Play services), which can't be had: only the members SRS Mobile calls.
package com.google.android.gms.maps;

/** Stand-in for Google Play services Maps (UiSettings): only the members SRS Mobile calls. */
public class UiSettings {
	private boolean compassEnabled = true;
	private boolean tiltGesturesEnabled = true;
	private boolean rotateGesturesEnabled = true;

	UiSettings() {
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
