// Stand-in for Google Maps (Google Play services), which can't be had: only the members SRS Mobile calls.
package com.google.android.gms.maps.model;

/** Stand-in for Google Play services Maps (Circle): only the members SRS Mobile calls. */
public final class Circle {
	private LatLng center;
	private final double radius;
	private final int fillColor;
	private final int strokeColor;
	private final float strokeWidth;

	/** Made by GoogleMap.addCircle. */
	public Circle(CircleOptions options) {
		center = options.center;
		radius = options.radius;
		fillColor = options.fillColor;
		strokeColor = options.strokeColor;
		strokeWidth = options.strokeWidth;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}
}
