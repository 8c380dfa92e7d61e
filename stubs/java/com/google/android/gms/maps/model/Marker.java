// Stand-in for Google Maps (Google Play services), which can't be had: only the members SRS Mobile calls.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Play services Maps (Marker): only the members SRS Mobile calls.
 * A marker on a map's marker list; at most one marker of the list shows its info window.
 */
public final class Marker {
	private final List<Marker> map;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean visible = true;
	private boolean draggable = false;
	private boolean infoWindowShown = false;

	/** Made by GoogleMap.addMarker; map is the map's marker list. */
	public Marker(MarkerOptions options, List<Marker> map) {
		this.map = map;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			infoWindowShown = false;
		}
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public void showInfoWindow() {
		if (!visible || !map.contains(this)) {
			return;
		}
		for (Marker marker : map) {
			marker.infoWindowShown = false;
		}
		infoWindowShown = true;
	}

	public void remove() {
		map.remove(this);
		infoWindowShown = false;
	}
}
