// Stand-in for Google Maps (Google Play services), which can't be had: only the members SRS Mobile calls.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Play services Maps (MapFragment): only the members SRS Mobile calls.
 * Shows a plain grey view; the map itself is kept as state in {@link GoogleMap}.
 */
public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.LTGRAY);
		return view;
	}

	/**
	 * Never null, unlike Play services before the view exists.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
