/*
 * Started service that toasts when created, started and destroyed. Each start reads the network
 * provider's last known location into latitude and longitude and prints them, returning early when
 * there is none; binding is refused.
 */
package com.pelsator.icecreamtracker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Timer;

public class MyService extends Service {
	public static final String ONE_TIME = "onetime";
	Button btnSubmit, btnStart;
	EditText editTextMessage, editTextPhone;
	String phoneNumber;
	String message;
	static HashMap<String, String> recorArray = null;
	final Handler handler = new Handler();
	Runnable getData;
	int DATA_INTERVAL = 1000 * 60 * 5;
	MarkerOptions marker;
	GoogleMap googleMap;
	LocationManager locationManager;
	Timer timer = new Timer();
	double latitude;
	double longitude;

	@Override
	public IBinder onBind(Intent intent) {
		// Any bind request throws, so the service can only be started.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		Toast.makeText(this, "The new Service was Created", Toast.LENGTH_LONG)
				.show();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		Toast.makeText(this, " Service Started", Toast.LENGTH_LONG).show();
		locationManager = (LocationManager) getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		Location lastLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Null when the provider has no cached fix; the fields then keep their previous values,
		// 0.0 on a first start.
		if (lastLocation == null) {
			return;
		}
		latitude = lastLocation.getLatitude();
		longitude = lastLocation.getLongitude();

		System.out.println("latlng.." + latitude + "\n" + longitude);
	}

	@Override
	public void onDestroy() {
		Toast.makeText(this, "Service Destroyed", Toast.LENGTH_LONG).show();
		// Stops the Timer's background thread, which exists from construction even with nothing
		// scheduled.
		timer.cancel();
	}
}
