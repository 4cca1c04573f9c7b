/*
 * Each start request spawns a MyThread that reads UserID from the Login_Details preferences, takes
 * the network provider's last known fix (stopping at once when there is none) and today's date,
 * and executes OnlineStatusTask. After a fixed 5 s pause the thread broadcasts MY_ACTION and stops
 * the service. OnlineStatusTask's UI step chains InsertPointTask only when a response with a
 * 'truck' array was parsed, so the upload happens only after the status call. The thread and both
 * tasks communicate through the instance fields UserId, latitude, longitude, fDate and
 * completejsonobject.
 */
package com.pelsator.icecreamtracker;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that reports the online status and the last known location to the
 * server once, broadcasts the location and then stops itself.
 */
public class MyService1 extends Service {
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
	double datapassed;
	double datapassed1;
	/**
	 * Action of the broadcast sent by MyThread; it carries latitude in DATAPASSED and longitude in
	 * DATAPASSED1 as doubles.
	 */
	static final String MY_ACTION = "MY_ACTION";
	/**
	 * Written by Login after a successful login; empty when no id is stored, and used as-is in
	 * both request paths.
	 */
	String UserId;
	JSONObject completejsonobject;
	JSONArray loginjsonobject;
	/**
	 * Date in yyyy-MM-dd form, sent as the last path segment of the point upload.
	 */
	String fDate;
	ProgressDialog mProgressDialog;

	@Override
	public IBinder onBind(Intent intent) {

		// Returning null refuses binding; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// onStartCommand runs on the main thread, so the sleeping work moves to its own thread;
		// overlapping starts each get a thread and share the fields above.
		MyThread myThread = new MyThread();
		myThread.start();

		System.out.println("hello..////");

		return super.onStartCommand(intent, flags, startId);

	}

	public class MyThread extends Thread {

		@Override
		public void run() {

			SharedPreferences loginPrefs = getSharedPreferences(
					"Login_Details", MODE_PRIVATE);
			UserId = loginPrefs.getString("UserID", "");
			System.out.println("user id.." + UserId);

			locationManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
			Location lastLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// no fix yet (after a reboot, or with location off): nothing to report
			if (lastLocation == null) {
				stopSelf();
				return;
			}
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();

			System.out.println("latlng.." + latitude + "\n" + longitude);

			// getting current date
			Date cDate = new Date();
			fDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);
			System.out.println("date//" + fDate);

			new OnlineStatusTask().execute();

			// wait, then broadcast the location that was sent
			try {
				// A fixed 5000 ms delay, not a wait for the requests: the location is broadcast
				// whether or not they have finished or succeeded.
				Thread.sleep(5000);
				Intent intent = new Intent();
				intent.setAction(MY_ACTION);

				intent.putExtra("DATAPASSED", latitude);
				intent.putExtra("DATAPASSED1", longitude);
				sendBroadcast(intent);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// The no-argument stopSelf stops the service even if newer start requests are still
			// being handled.
			stopSelf();
		}

	}

	@Override
	public void onDestroy() {
		// Ends the Timer's thread, created when the field was initialized.
		timer.cancel();
		super.onDestroy();
		stopSelf();
	}

	/* Reports the online status, then uploads the location */
	class OnlineStatusTask extends AsyncTask<Void, Void, Void> {

		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConnectionManager mConnectionManager = new ConnectionManager();

			String mLoginResponse = mConnectionManager
					.setUpHttpGet("http://tracker.example/mobileapp/onlinestatus/"
							+ UserId + "/1");
			// String.valueOf logs "null" instead of failing when no response came back.
			Log.v("TAG", String.valueOf(mLoginResponse));
			try {
				// With no response, completejsonobject keeps its earlier value, which is null on
				// the first run of this service instance.
				if (mLoginResponse == null) {

				} else {
					completejsonobject = new JSONObject(mLoginResponse);
					loginjsonobject = completejsonobject
							.getJSONArray("truck");

					for (int k = 0; k < loginjsonobject.length(); k++) {
						status = loginjsonobject.getJSONObject(k).getString(
								"status");

						System.out.println("status...." + status);
						Log.d("Status", "status...." + status);

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.v("TAG", "EXception====" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Nothing was parsed yet, so no upload is attempted.
			if (completejsonobject == null) {
				return;
			}

			try {
				// If the object has no 'truck' array this throws, and InsertPointTask is never
				// started.
				loginjsonobject = completejsonobject
						.getJSONArray("truck");

				for (int k = 0; k < loginjsonobject.length(); k++) {
					try {

						status = loginjsonobject.getJSONObject(k)
								.getString("status");
						System.out.println("________________created userId"+status);

					}

					catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// Started after the status loop regardless of the status values read.
				new InsertPointTask().execute();

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}

	class InsertPointTask extends AsyncTask<Void, Void, Void> {

		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConnectionManager mConnectionManager = new ConnectionManager();

			// Doubles are formatted by Double.toString, e.g. 17.5 becomes "17.5" but 0.0001
			// becomes "1.0E-4".
			String mLoginResponse = mConnectionManager
					.setUpHttpGet("http://tracker.example/mobileapp/insertpoint/"
							+ UserId
							+ "/"
							+ latitude
							+ "/" + longitude + "/" + fDate);
			Log.v("TAG", String.valueOf(mLoginResponse));
			try {
				if (mLoginResponse == null) {

				} else {
					completejsonobject = new JSONObject(mLoginResponse);
					loginjsonobject = completejsonobject
							.getJSONArray("truck");

					for (int k = 0; k < loginjsonobject.length(); k++) {
						status = loginjsonobject.getJSONObject(k).getString(
								"status");

						System.out.println("status...." + status);
						Log.d("Status", "status...." + status);

					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.v("TAG", "EXception====" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// If this request returned nothing, completejsonobject still holds the status
				// response, and its 'truck' array is what gets logged here.
				loginjsonobject = completejsonobject
						.getJSONArray("truck");

				for (int k = 0; k < loginjsonobject.length(); k++) {
					try {

						status = loginjsonobject.getJSONObject(k)
								.getString("status");

						Log.d("Detailes of login", "json firstname"
								+ status);

					}

					catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}
}
