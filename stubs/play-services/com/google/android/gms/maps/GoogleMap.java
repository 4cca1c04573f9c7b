/*
 * Stand-in for Google Maps' GoogleMap (stubs/, not the real library): renders nothing, keeps the
 * markers added and the last camera update.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraUpdate camera;

	public void setMyLocationEnabled(boolean enabled) {
		// no location dot is drawn
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public CameraUpdate getCamera() {
		return camera;
	}
}
