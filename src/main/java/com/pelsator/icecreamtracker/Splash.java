/*
 * Launch screen that routes the user on from an opening delay. With an active network, a
 * background thread waits five seconds, then opens Home or Current_location depending on the
 * stored login flag and finishes. With no active network, a non-cancelable alert's OK sends the
 * user to the launcher and finishes. The connectivity and last-location lookups in onCreate only
 * fill fields and log, and any exception from them is swallowed. The location callbacks are empty,
 * and this activity never registers for updates.
 */
package com.pelsator.icecreamtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Window;

public class Splash extends Activity implements LocationListener {

	ConnectivityManager connectivityManager;
	NetworkInfo wifiInfo, mobileInfo;
	LocationManager locationManager;
	String username, password, value, Userid;
	AlertDialog.Builder locationDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Requesting to turn the title OFF */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		// The decision rests on isConnected alone; the Wi-Fi and mobile checks below only log.
		if (isConnected()) {
			try {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

				Location location = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				wifiInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				mobileInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
					System.out.println("Connected....");
				}
			} catch (Exception e) {
			}
			// The wait and the navigation run off the UI thread, and any exception there is
			// swallowed.
			Thread background = new Thread() {
				public void run() {
					try {
						// Thread will sleep for 5 seconds
						sleep(5 * 1000);
						// Back during the delay finishes the splash, and then nothing is opened.
						if (isFinishing()) return;
						// "Login_Details" holds the login flag and credentials.
						SharedPreferences sp = getSharedPreferences(
								"Login_Details", MODE_PRIVATE);
						SharedPreferences.Editor et = sp.edit();

						value = sp.getString("value", "");
						System.out.println("value is..." + value);
						// An empty or "0" flag means no saved login and opens Home. Any other
						// value, such as "1", opens Current_location.
						if (value.equals("") || value.equals(null)
								|| value.equalsIgnoreCase("0")) {

							Intent intent = new Intent(getBaseContext(),
									Home.class);
							startActivity(intent);

						} else {
							// The stored credentials are read into fields, but the
							// Current_location intent carries none of them.
							username = sp.getString("Username", "");
							password = sp.getString("Password", "");
							value = sp.getString("value", "");
							Userid = sp.getString("UserID", "");

							Intent intent = new Intent(Splash.this,
									Current_location.class);
							startActivity(intent);
						}
						// Finishing the splash keeps Back in the next screen from returning to it.
						finish();
					} catch (Exception e) {

					}
				}
			};

			// start thread
			background.start();
		}

		else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder.setIcon(R.drawable.home_logo);
			alertDialogBuilder.setTitle("Ice Cream Tracker");
			alertDialogBuilder
					.setMessage(
							"Please Check Your Internet Connection.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// A HOME-category MAIN intent brings up the launcher before
									// this activity finishes.
									Intent i = new Intent(Intent.ACTION_MAIN);
									i.addCategory(Intent.CATEGORY_HOME);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);

									finish();
								}
							});
			// create an alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	/**
	 * Returns true only when an active network exists and is connected; with no active network,
	 * getActiveNetworkInfo returns null and the result is false.
	 */
	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	@Override
	public void onLocationChanged(Location location) {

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
