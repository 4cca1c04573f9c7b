/*
 * Stand-in for Google Play services' fused location provider (stubs/, not the real library):
 * the last location is the newest last known fix of the device's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = (LocationManager) client.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}
