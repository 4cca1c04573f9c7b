/*
 * Stand-in for Google Maps' BitmapDescriptor (stubs/, not the real library): names a drawable.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	public final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
