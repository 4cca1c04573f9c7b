/*
 * Broadcast receiver that acts only on intents whose action equals ALARM_ACTION, printing a line
 * and then calling Location_updates, which prints a second line. As a LocationListener it prints
 * latitude and longitude on each onLocationChanged call, and the three provider callbacks do
 * nothing.
 */
package com.pelsator.icecreamtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class AlarmReceiver extends BroadcastReceiver implements LocationListener
{
	public static final String ONE_TIME = "onetime";
	
	Button btnSubmit, btnStart;
	EditText editTextMessage, editTextPhone;
	String phoneNumber;
	String message;
	private final String ALARM_ACTION = "com.sample.alarm.ACTION";
	static HashMap<String, String> recorArray = null;
	final Handler handler = new Handler();
	Runnable getData;
	int DATA_INTERVAL = 1000 * 60 * 5;
	MarkerOptions marker;
	Location loc;
	GoogleMap googleMap;
	LocationManager locationManager;
	Current_location cl;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Calling equals on the constant means an intent with a null action is skipped rather than
		// throwing.
		if (ALARM_ACTION.equals(action)) {
			System.out.println("hello android...");
			Location_updates();
		}

	}
	private void Location_updates()
	{
		System.out.println("Inner Method.");
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		// The parameter shadows the field loc, so the field is left untouched; latitude and
		// longitude print on separate lines.
		System.out.println("latlng.." + loc.getLatitude() + "\n" + loc.getLongitude());
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
