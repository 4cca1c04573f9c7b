/*
 * Shows the user's position on a map, lets the user switch whether they are reported as online to
 * a remote tracking service, and polls that service for incoming requests to raise notifications.
 * The "logout" TextView doubles as the tracking toggle, and its text is the state. "Track Off"
 * means tracking is running, and "Track On" means it is stopped. OnlineStatusTask reports status 1
 * and then schedules MyTimerTask, which arms a repeating alarm for Sample_service. TrackOffTask,
 * LogoutTask and OfflineStatusTask report status 0. A separate message timer runs Notifications
 * every minute, which compares the request count with the previous count before notifying.
 * Lifecycle methods cancel the timers and the alarm and clear or save the "Track_status" and
 * "Track_statuss" preferences, depending on the pause flag that displayNotificationOne sets.
 */
package com.pelsator.icecreamtracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks so that onConnected can build the map, and
 * LocationListener so the activity can be passed to requestLocationUpdates; its location callbacks
 * are empty.
 */
@SuppressLint("Override")
public class Current_location extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Filled from the map fragment in onConnected or Location_updates; stays null until one of
	 * them reaches that step.
	 */
	GoogleMap googleMap;
	public static final String ONE_TIME = "onetime";
	MarkerOptions marker;
	LocationManager locationManager;
	Button track, track1, btnStart, btnSubmit;
	RelativeLayout head;
	String phoneNumber, message;
	double datapassed;
	double datapassed1;
	/**
	 * Last toggle action since creation: 0 means none, 1 means tracking was switched on, 2 means
	 * it was switched off; onBackPressed branches on it.
	 */
	int click = 0;
	/**
	 * 0 until Notifications receives its first non-null response; after that, each response is
	 * compared against the count stored in flength.
	 */
	int p=0;
	/**
	 * One-shot flag: once set to 1, MyTimerTask no longer shows its "Unable to get the location"
	 * toast. OnlineStatusTask also sets it, without a toast, when providers are off.
	 */
	int location = 0;
	/**
	 * timer runs MyTimerTask every 36000 ms and messageTimer runs the request poll every 60000 ms;
	 * null means not running, so every stop path cancels and then nulls them, letting onResume
	 * test for null to restart.
	 */
	Timer timer, messageTimer;
	TimerTask timerTask;
	double lati001, longi001, dist3;
	TextView logout, notification, real_logout;
	NetworkInfo wifiInfo, mobileInfo;
	EditText editTextMessage, editTextPhone;
	String temp_distance2, temp_distance3, temp_distance4, uname, pwd;
	String mLoginResponse,text="";
	Context context = this;
	/**
	 * Built during construction on the main thread, so runnables posted to it from a timer thread
	 * run on the main thread, where AsyncTask.execute and the toasts are called.
	 */
	final Handler handler = new Handler();
	static HashMap<String, String> recorArray = null;
	String track_status, track_statuss;
	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes.
	 */
	int DATA_INTERVAL = 1000 * 60 * 5;
	private GoogleApiClient googleApiClient;
	String userid, status,id,rid,sid,status1,finallength;
	/**
	 * Shared by every AsyncTask in this class: each doInBackground stores its parsed response here
	 * and its onPostExecute reads it back, so whichever task parsed last decides what the others
	 * read.
	 */
	JSONArray loginjsonobject;
	JSONObject completejsonobject;
	ArrayList<Message> messageList = new ArrayList<Message>();
	static final int RQS_STOP_SERVICE = 1;
	/**
	 * Set to "YES" by MyTimerTask once it has armed the alarm, and null before that; the logout
	 * paths compare it before cancelling.
	 */
	String UserId,timerstarted;
	MyTimerTask myTimerTask;
	/**
	 * flength is the request count already notified; slength is the count in the newest response.
	 */
	int flength, slength;
	TimerTask hourlyTask;
	Runnable getData;
	static final String ACTION = "NotifyServiceAction";
	/**
	 * The alarm's PendingIntent for Sample_service; cancelling it stops the repeating alarm from
	 * starting the service.
	 */
	PendingIntent pendingIntent;
	ProgressDialog mProgressDialog;
	AlertDialog.Builder locationDialog;
	ConnectivityManager connectivityManager;
	private static final int PERMISSION_ACCESS_COARSE_LOCATION = 1;
	/**
	 * Intent extra key that NotifyServiceReceiver reads; it must be paired with RQS_STOP_SERVICE
	 * to take effect.
	 */
	static final String STOP_SERVICE_BROADCAST_KEY = "StopServiceBroadcastKey";
	NotifyServiceReceiver notifyServiceReceiver;
	/**
	 * Set to 1 in onDestroy just before LogoutTask runs, so LogoutTask.onPostExecute keeps the
	 * saved username and password on that path.
	 */
	int destroy=0;
	/**
	 * 0 until displayNotificationOne sets it to 1. From then on, onPause and onDestroy save the
	 * toggle text instead of stopping timers and clearing the preferences.
	 */
	int pause=0;

	/**
	 * Restores the saved tracking state, sets up the Play services client and the broadcast
	 * receiver, starts the message poll, and wires the two TextViews as the logout and tracking
	 * buttons.
	 */
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			// "Track_status" holds the toggle text that onPause or onDestroy saved while pause was
			// 1; "Track_statuss" is a second flag, which is compared against "Track Offf" below.
			SharedPreferences pref = getSharedPreferences("Track_status", MODE_PRIVATE);
			track_status = pref.getString("Status", "");

			SharedPreferences spps = getSharedPreferences("Login_Details", MODE_PRIVATE);
			UserId = spps.getString("UserID", "");
			System.out.println("user id.." + UserId);

			SharedPreferences prefs = getSharedPreferences("Track_statuss", MODE_PRIVATE);
			track_statuss = prefs.getString("Status", "");
			System.out.println("track status.." + track_statuss);
        } catch (NullPointerException e) {
			e.printStackTrace();
		}
		// The result is not used: when Play services are missing, an error dialog is shown and
		// setup carries on.
		isGooglePlayServicesAvailable();


		setContentView(R.layout.activity_location_google_map);

		head = (RelativeLayout) findViewById(R.id.head);
		logout = (TextView) findViewById(R.id.logout);
		real_logout = (TextView) findViewById(R.id.logout1);

		// Asks for coarse location at runtime when it is not yet granted; the answer arrives later
		// in onRequestPermissionsResult, and onCreate does not wait for it.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					PERMISSION_ACCESS_COARSE_LOCATION);
		}
		// Create a GoogleApiClient instance
		googleApiClient = new GoogleApiClient.Builder(this, this, this).addApi(
				LocationServices.API).build();

		// Registered here and unregistered in onDestroy; the two calls must stay paired, or
		// onDestroy throws when unregistering.
		notifyServiceReceiver = new NotifyServiceReceiver();
		registerReceiver(notifyServiceReceiver, new IntentFilter(ACTION));

		// With either flag empty, the label offers to turn tracking on, meaning tracking is
		// currently stopped.
		if (track_status.equalsIgnoreCase("") || track_status.equalsIgnoreCase(null) || track_statuss.equalsIgnoreCase("")) {
			logout.setText("Track On");
			
		}

		// "Track Offf" in Track_statuss restores running tracking: the label shows "Track Off",
		// status 1 is sent, and MyTimerTask first runs after 1000 ms and then every 36000 ms.
		if (track_statuss.equalsIgnoreCase("Track Offf")) {
			logout.setText("Track Off");
			
			new OnlineStatusTask().execute();
			timer = new Timer();
			myTimerTask = new MyTimerTask();
			timer.schedule(myTimerTask, 1000, 36000);

		} else if (track_status.equalsIgnoreCase("Track On")) {
			logout.setText("Track On");
			
		} else if (track_status.equalsIgnoreCase("Track Off")) {
		}

		// The request poll starts only when a network is active: first run after 5 s, then every
		// 60 s.
		if (isConnected()) {
			try {
				// Any exception in this block is swallowed by the empty catch, so the steps after
				// it run whether or not it succeeded; the same block recurs throughout the class.
				locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
				locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) getApplicationContext());

				wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
					System.out.println("Connected....");
				}
			} catch (Exception e) {
			}

			messageTimer = new Timer();
			// Initialize the timer task here
			initializeTimerTask();
			messageTimer.schedule(timerTask, 5000, 60000);
		} else {
			System.out.println("No Internet Connection");
			System.out.println("pending cancelled....");
			Toast.makeText(getApplicationContext(), "No Internet Connection", 5000).show();
		}

		// Full logout: stops both timers and the alarm, clears both tracking flags, reports status
		// 0 through LogoutTask, and opens Login. Nothing happens without a network.
		real_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (isConnected()) {
					try {
						locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
						locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) getApplicationContext());

						wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

						if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
							System.out.println("Connected....");
						}
					} catch (Exception e) {
					}

					try {

						// timerstarted is only ever "YES" or null in this class, so one of the two
						// branches runs, and both cancel the same three things.
						if ("YES".equals(timerstarted)) {
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							if (messageTimer != null) {
								messageTimer.cancel();
								messageTimer = null;
							}
							if (pendingIntent != null) {
								pendingIntent.cancel();
								pendingIntent = null;
							}
						} else if (timerstarted == null || timerstarted.equals("") || timerstarted.equals("null")) {
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							if (messageTimer != null) {
								messageTimer.cancel();
								messageTimer = null;
							}
							if (pendingIntent != null) {
								pendingIntent.cancel();
								pendingIntent = null;
							}
						}

					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					// UserId is re-read from Login_Details so that LogoutTask sends the stored id.
					SharedPreferences spp = getSharedPreferences(
							"Login_Details", MODE_PRIVATE);
					UserId = spp.getString("UserID", "");

					System.out.println("user id.." + UserId);

					// Clearing both flags means the next onCreate starts with the label "Track
					// On", that is, tracking stopped.
					SharedPreferences sppp = getSharedPreferences(
							"Track_statuss", MODE_PRIVATE);
					SharedPreferences.Editor ed = sppp.edit();
					ed.putString("Status", "");
					ed.commit();

					SharedPreferences spp1 = getSharedPreferences(
							"Track_status", MODE_PRIVATE);
					SharedPreferences.Editor ed1 = spp1.edit();
					ed1.putString("Status", "");
					ed1.commit();
					new LogoutTask().execute();
					Intent ii = new Intent(Current_location.this, Login.class);
					startActivity(ii);
				} else {
					Toast.makeText(getApplicationContext(), "No Internet Connection", 5000).show();
				}
			}
		});

		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The label text is the state: "Track On" means tracking is stopped and a press
				// starts it, and "Track Off" means the reverse.
				text = logout.getText().toString();
				if (text.equalsIgnoreCase("Track On")) {

					if (isConnected()) {
						try {
							locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
							locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) getApplicationContext());

							wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

							if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
								System.out.println("Connected....");
							}
						} catch (Exception e) {
						}

						LocationManager lm = null;
						boolean gps_enabled = false, network_enabled = false;
						if (lm == null)
							lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						try {
							gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
						} catch (Exception ex) {
						}
						try {
							network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
						} catch (Exception ex) {
						}

						// Tracking starts only when both the GPS and network providers are
						// enabled; otherwise a toast is shown and the label stays unchanged.
						if (gps_enabled && network_enabled) {

							// Flips the label and sends status 1; OnlineStatusTask starts
							// MyTimerTask when it finishes.
							click = 1;
							logout.setText("Track Off");

							new OnlineStatusTask().execute();

						} else {
							Toast.makeText(getApplicationContext(), "Unable to get the location...", 5000).show();
						}

					} else {
						Toast.makeText(getApplicationContext(), "No Internet Connection", 5000).show();
						System.out.println("No Internet Connection");
						System.out.println("pending cancelled....");
					}

				} else if (text.equalsIgnoreCase("Track Off")) {

					if (isConnected()) {
						try {
							locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
							locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) getApplicationContext());

							wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

							if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
								System.out.println("Connected....");
							}
						} catch (Exception e) {
						}
						// Switching off stops the status timer and the alarm but leaves
						// messageTimer running, so request polling continues while tracking is
						// off.
						click = 2;
						logout.setText("Track On");

						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (pendingIntent != null) {
							pendingIntent.cancel();
							pendingIntent = null;
						}

						SharedPreferences spp = getSharedPreferences("Login_Details", MODE_PRIVATE);
						UserId = spp.getString("UserID", "");
						System.out.println("user id.." + UserId);

						// Shows a blocking progress dialog while status 0 is sent, using the
						// UserId just re-read.
						new TrackOffTask().execute();
					} else {
						System.out.println("No Internet Connection");
						System.out.println("pending cancelled....");
						Toast.makeText(getApplicationContext(),"No Internet Connection", 5000).show();
					}

				}

			}
		});

	}

	/**
	 * When a network is active, restarts whatever onPause or onUserLeaveHint stopped; when none is
	 * active, stops all three schedulers.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (isConnected()) {
				try {
					locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
					locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) getApplicationContext());

					wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

					if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
						System.out.println("Connected....");
					}
				} catch (Exception e) {
				}

				System.out.println("Internet Connection Available");
				// start again what onPause stopped: the message check, and the tracking that the
				// button still shows as on
				if (messageTimer == null) {
					// A fresh TimerTask is needed because a TimerTask that was scheduled once
					// cannot be scheduled again, even on a new Timer.
					messageTimer = new Timer();
					initializeTimerTask();
					messageTimer.schedule(timerTask, 5000, 60000);
				}
				// Restarts tracking only if the label still shows it as running and timer was
				// stopped; the new timer is created when OnlineStatusTask finishes.
				if (timer == null && logout.getText().toString().equalsIgnoreCase("Track Off")) {
					new OnlineStatusTask().execute();
				}

			}

			else {

				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (messageTimer != null) {
					messageTimer.cancel();
					messageTimer = null;
				}
				if (pendingIntent != null) {
					pendingIntent.cancel();
					pendingIntent = null;
				}
				System.out.println("No Internet Connection");
				System.out.println("pending cancelled....");
				Toast.makeText(getApplicationContext(),"No Internet Connection", 5000).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	
	/**
	 * Branches on pause: with 0, the user goes offline and the saved tracking state is wiped; with
	 * 1, set after a notification was shown, the label text is kept for the next onCreate to read.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregistered first, matching the registration in onCreate, so that the receiver no
		// longer runs while the activity is being torn down.
		unregisterReceiver(notifyServiceReceiver);
		if(pause==0)
		{
		try
		{
			// Must be set before LogoutTask runs, so that its onPostExecute skips clearing the
			// saved credentials.
			destroy=1;
			new LogoutTask().execute();
			
			//if this is being destroyed, return to shared preferences back to original value
			System.out.println("it is on destroy");
			SharedPreferences sppp = getSharedPreferences("Track_statuss", MODE_PRIVATE);
			SharedPreferences.Editor e = sppp.edit();
			e.putString("Status", "");
			e.commit();

			String text = logout.getText().toString();
			System.out.println("logout is..."+text);
			SharedPreferences spp = getSharedPreferences(
					"Track_status", MODE_PRIVATE);
			SharedPreferences.Editor ed = spp.edit();
			ed.putString("Status", "");
			ed.commit();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		}
		else if(pause==1)
		{
			try
			{
				destroy=1;
			
				System.out.println("it is on destroy");
			

				String text = logout.getText().toString();
				System.out.println("logout is..."+text);
				SharedPreferences spp = getSharedPreferences(
						"Track_status", MODE_PRIVATE);
				SharedPreferences.Editor ed = spp.edit();
				// Saves "Track On" or "Track Off" so that onCreate can restore the label; this is
				// the only path that writes a non-empty value into Track_status.
				ed.putString("Status", text);
				ed.commit();
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
	}

	/**
	 * Runs when the user leaves with Home: stops both timers and the alarm, reports status 0
	 * through OfflineStatusTask when connected, and clears both tracking flags whatever pause
	 * holds.
	 */
	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		System.out.println("HOMEEEEEEEEE");
		
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (messageTimer != null) {
			messageTimer.cancel();
			messageTimer = null;
		}

		if (pendingIntent != null) {
			pendingIntent.cancel();
			pendingIntent = null;
		}
		if (isConnected()) {
			try {
				locationManager = (LocationManager) getApplicationContext()
						.getSystemService(LOCATION_SERVICE);
				locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						(android.location.LocationListener) getApplicationContext());

				wifiInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				mobileInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

				if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
					System.out.println("Connected....");
				}
			} catch (Exception e) {
			}
			new OfflineStatusTask().execute();

		} else {
			System.out.println("No Internet Connection");
			System.out.println("pending cancelled....");
		}
		SharedPreferences sppp = getSharedPreferences("Track_statuss", MODE_PRIVATE);
		SharedPreferences.Editor e = sppp.edit();
		e.putString("Status", "");
		e.commit();

		String text = logout.getText().toString();
		
		SharedPreferences spp = getSharedPreferences(
				"Track_status", MODE_PRIVATE);
		SharedPreferences.Editor ed = spp.edit();
		ed.putString("Status", "");
		ed.commit();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Only a denial is acted on, with a toast; on a grant nothing further happens here, and
		// the map is set up later by onConnected.
		case PERMISSION_ACCESS_COARSE_LOCATION: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			} else {
				Toast.makeText(this, "Need your location!", Toast.LENGTH_SHORT)
						.show();
			}
			return;
		}
		}
	}

	/**
	 * With pause at 0, everything stops and both flags are cleared; with pause at 1, the timers
	 * keep running and only the label text is saved.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	
		if(pause==0)
		{
		System.out.println("its one");

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (messageTimer != null) {
			messageTimer.cancel();
			messageTimer = null;
		}

		if (pendingIntent != null) {
			pendingIntent.cancel();
			pendingIntent = null;
		}
		SharedPreferences sppp = getSharedPreferences("Track_statuss", MODE_PRIVATE);
		SharedPreferences.Editor e = sppp.edit();
		e.putString("Status", "");
		e.commit();

		String text = logout.getText().toString();
		System.out.println("logout is..."+text);
		
		SharedPreferences spp = getSharedPreferences(
				"Track_status", MODE_PRIVATE);
		SharedPreferences.Editor ed = spp.edit();
		ed.putString("Status", "");
		ed.commit();
		System.out.println("it is in onpause state...");
		}
		else if(pause==1)
		{
			System.out.println("its two");
			String text = logout.getText().toString();
			System.out.println("logout is..."+text);
			SharedPreferences spp = getSharedPreferences(
					"Track_status", MODE_PRIVATE);
			SharedPreferences.Editor ed = spp.edit();
			ed.putString("Status", text);
			ed.commit();
			System.out.println("it is in onpause state...");
		}
	}

	/**
	 * A single fixed id is used for every notify call, so each new request notification replaces
	 * the previous one instead of stacking.
	 */
	private int notificationIdOne = 111;
	private int notificationIdTwo = 112;
	private int numMessagesOne = 0;
	private int numMessagesTwo = 0;
	private NotificationManager myNotificationManager;

	/**
	 * Posts the new-request notification. Its tap target is Notification_display, which receives
	 * the user id and the current toggle label. The method also sets pause to 1, changing how
	 * onPause and onDestroy behave for the rest of this activity's life.
	 */
	@SuppressLint("NewApi")
	protected void displayNotificationOne() {
		Uri soundUri = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this);
		mBuilder.setContentTitle("New Message From Ice Cream Tracker");
		mBuilder.setContentText("New Message Received")
				.setSmallIcon(R.drawable.notify_icon);
		mBuilder.setSound(soundUri);
		mBuilder.setAutoCancel(true);

	

		Intent resultIntent = new Intent(this, Notification_display.class);
		resultIntent.putExtra("notificationId", notificationIdOne);
		resultIntent.putExtra("userid", UserId);
		resultIntent.putExtra("status", logout.getText().toString());
		System.out.println("logout status:"+logout.getText().toString());
		// Set here, before the user can open the notification and leave, so that onPause keeps the
		// timers running and saves the label instead of wiping it.
		pause=1;
		// This ensures that navigating backward from the Activity leads out of
		// your application to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(Current_location.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras, so a tap always carries the latest user id and status.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		myNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		myNotificationManager.notify(notificationIdOne, mBuilder.build());

	}

	/**
	 * Builds a new TimerTask each call; onCreate and onResume call it right before scheduling, so
	 * that task is never reused.
	 */
	private void initializeTimerTask() {
		timerTask = new TimerTask() {

			public void run() {
				// Hops to the main thread through handler, because Notifications is an AsyncTask
				// and the toast needs the main looper.
				handler.post(new Runnable() {
					public void run() {
						if (isConnected()) {
							try {
								locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
								locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

								locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) getApplicationContext());

								wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

								if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
									System.out.println("Connected....");
								}
							} catch (Exception e) {
							}
							new Notifications().execute();

						} else {

							System.out.println("No Internet Connection");
							System.out.println("pending cancelled....");
							Toast.makeText(getApplicationContext(),"No Internet Connection", 5000).show();
							// Going offline stops the poll from inside its own task; onResume
							// restarts it once a network is back.
							if (messageTimer != null) {
								messageTimer.cancel();
								messageTimer = null;
							}
						}
	
					}
				});
			}
		};
	}
	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network, for example in airplane mode, the null check gives false.
	 */
	private boolean isConnected() {
	    ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    return (networkInfo != null && networkInfo.isConnected());
	}


	/**
	 * Asks for confirmation on Back. Every branch of "Yes" cancels the timers and the alarm,
	 * clears both flags, sends status 0 through LogoutTask and opens Login; "No" only closes the
	 * dialog.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		// set title
		alertDialogBuilder.setIcon(R.drawable.home_logo);
		alertDialogBuilder.setTitle("Ice Cream Tracker");

		// set dialog message
		alertDialogBuilder
				.setMessage("Do You Want to Logout?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// click is 0, 1 or 2 in this class, so exactly one branch runs;
								// the branches for 1 and 2 also re-read UserId before LogoutTask
								// sends it.
								if(click == 1)
								{
				                       try {
										if (timerstarted.equals("YES")) {
											if (timer != null) {
												timer.cancel();
												timer = null;
											}
											if (messageTimer != null) {
												messageTimer.cancel();
												messageTimer = null;
											}
											if ( pendingIntent != null) {
												pendingIntent.cancel();
												pendingIntent = null;
											}
										} else if (timerstarted.equals("") || timerstarted.equals(null)|| timerstarted.equals("null")) {
											if (timer != null) {
												timer.cancel();
												timer = null;
											}
											if (messageTimer != null) {
												messageTimer.cancel();
												messageTimer = null;
											}
											if (pendingIntent != null) {
												pendingIntent.cancel();
												pendingIntent = null;
											}
										}
									} catch (NullPointerException e) {
										e.printStackTrace();
									}
			                       SharedPreferences spp = getSharedPreferences("Login_Details", MODE_PRIVATE);
		       						UserId = spp.getString("UserID", "");
		       						System.out.println("user id.." + UserId);
									String text = logout.getText().toString();
									SharedPreferences spp11 = getSharedPreferences("Track_status", MODE_PRIVATE);
									SharedPreferences.Editor ed = spp11.edit();
									ed.putString("Status", "");
									ed.commit();
									SharedPreferences sppp = getSharedPreferences("Track_statuss", MODE_PRIVATE);
									SharedPreferences.Editor edd = sppp.edit();
									edd.putString("Status", "");
									edd.commit();
									new LogoutTask().execute();
									Intent ii = new Intent(Current_location.this,Login.class);
									startActivity(ii);

								} else if (click == 0) {

									try {

										if (timerstarted.equals("YES")) {
											if (timer != null) {
												timer.cancel();
												timer = null;
											}
											if (messageTimer != null) {
												messageTimer.cancel();
												messageTimer = null;
											}
											if (pendingIntent != null) {
												pendingIntent.cancel();
												pendingIntent = null;
											}
										} else if (timerstarted.equals("") || timerstarted.equals(null)
												|| timerstarted.equals("null")) {
											if (timer != null) {
												timer.cancel();
												timer = null;
											}
											if (messageTimer != null) {
												messageTimer.cancel();
												messageTimer = null;
											}
											if (pendingIntent != null) {
												pendingIntent.cancel();
												pendingIntent = null;
											}
										}
									} catch (NullPointerException e) {
										e.printStackTrace();
									}

									SharedPreferences spp11 = getSharedPreferences("Track_status", MODE_PRIVATE);
									SharedPreferences.Editor ed = spp11.edit();
									ed.putString("Status", "");
									ed.commit();
									
									
									SharedPreferences sppp = getSharedPreferences("Track_statuss", MODE_PRIVATE);
									SharedPreferences.Editor edd = sppp.edit();
									edd.putString("Status", "");
									edd.commit();
									
									new LogoutTask().execute();
									Intent ii = new Intent(Current_location.this,Login.class);
									startActivity(ii);
								}
								else if (click == 2) {

									try {
										if (timerstarted.equals("YES")) {
											if (timer != null) {
												timer.cancel();
												timer = null;
											}
											if (messageTimer != null) {
												messageTimer.cancel();
												messageTimer = null;
											}
											if (pendingIntent != null) {
												pendingIntent.cancel();
												pendingIntent = null;
											}
										} else if (timerstarted.equals("")
												|| timerstarted.equals(null)
												|| timerstarted.equals("null")) {
											if (timer != null) {
												timer.cancel();
												timer = null;
											}
											if (messageTimer != null) {
												messageTimer.cancel();
												messageTimer = null;
											}
											if (pendingIntent != null) {
												pendingIntent.cancel();
												pendingIntent = null;
											}
										}

									} catch (NullPointerException e) {
										e.printStackTrace();
									}

									SharedPreferences spp = getSharedPreferences(
											"Login_Details", MODE_PRIVATE);
									UserId = spp.getString("UserID", "");

									System.out.println("user id.." + UserId);
									String text = logout.getText().toString();

									SharedPreferences spp11 = getSharedPreferences("Track_status", MODE_PRIVATE);
									SharedPreferences.Editor ed = spp11.edit();
									ed.putString("Status", "");
									ed.commit();
									
									
									SharedPreferences sppp = getSharedPreferences("Track_statuss", MODE_PRIVATE);
									SharedPreferences.Editor edd = sppp.edit();
									edd.putString("Status", "");
									edd.commit();
									
									new LogoutTask().execute();
									Intent ii = new Intent(Current_location.this,Login.class);
									startActivity(ii);

								}
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Multiplies by π/180, so 180 degrees becomes π and 90 degrees becomes about 1.5708.
	 */
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	/**
	 * The inverse of deg2rad: π radians gives 180 degrees.
	 */
	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	@Override
	protected void onStart() {
		// Connecting here leads to onConnected, which builds the map; onStop disconnects, so the
		// setup runs again each time the activity starts.
		super.onStart();
		// Connect the client.
		if (googleApiClient != null) {
			googleApiClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Disconnecting the client invalidates it.
		googleApiClient.disconnect();
	}

	/**
	 * Places a marker at the fused provider's last location. A null location throws at
	 * getLatitude, which the outer catch turns into an "Unable to get the Location" toast, so
	 * nothing is drawn.
	 */
	void Location_updates() {
		try {

			Location lastLocation = LocationServices.FusedLocationApi
					.getLastLocation(googleApiClient);

			 double latitude = lastLocation.getLatitude();
			

			double  longitude = lastLocation.getLongitude();
			
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (status == ConnectionResult.SUCCESS) {

			LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			LocationManager mlocation = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria hcriteria = new Criteria();
			// getBestProvider with enabledOnly true picks among enabled providers only; updates
			// then come at most every 1000 ms and 100 m, to this activity's empty
			// onLocationChanged.
			String hbestProvider = mlocation.getBestProvider(hcriteria, true);
			mlocation.requestLocationUpdates(hbestProvider, 1000,
					100, this);

			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.googleMap);
			googleMap= fm.getMap();

				googleMap.setMyLocationEnabled(true);

			// initialize location manager
			LocationManager locationManager = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			// initialize location criteria object
			Criteria criteria = new Criteria();
			// provide the best location updates
			String bestProvider = locationManager.getBestProvider(criteria, true);
			// A cached fix is passed to onLocationChanged right away; updates are then requested
			// every 20000 ms with no distance limit.
			Location location = locationManager.getLastKnownLocation(bestProvider);
			if (null != location){
				onLocationChanged(location);
			}
				
			// listen the location updates from location manager change based on 20 seconds update
			locationManager.requestLocationUpdates(bestProvider, 20000,
					0, this);

			
			// Create an instance of Geocoder to get the
			// address for the current coordinates
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			try {

				// Create a list to contain the result address
				List<Address> addresses = null;

				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if (addresses.size() > 0) {
				String city = addresses.get(0).getAddressLine(1);

					marker = new MarkerOptions()
							.position(
									new LatLng(latitude, longitude)).title(city);
					marker.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.ice_cream3));
					googleMap.addMarker(marker);

					CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 15);
					googleMap.animateCamera(center);
				}

			} catch (IOException ignored) {
				ignored.printStackTrace();
			}
		}
		}  catch (NullPointerException e) {
        e.printStackTrace();
        Toast.makeText(this, "Unable to get the Location...", 5000).show();
}
	
		

	}

	/**
	 * Empty, so the location updates requested in this class do not move the marker; the map shows
	 * only the position read when it was set up.
	 */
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

	/**
	 * Returns true only on ConnectionResult.SUCCESS; any other status shows Google's error dialog,
	 * with request code 0, and returns false.
	 */
	private boolean isGooglePlayServicesAvailable() {
		boolean isAvailable = false;
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			isAvailable = true;
		} else {
			GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
		}
		return isAvailable;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The log tag is taken from Seller_location, so these lines appear under that class's
		// name.
		Log.i(Seller_location.class.getSimpleName(),
				"Can't connect to Google Play Services!");

	}

	/**
	 * Builds the map once the Play services client is connected. This requires an active network,
	 * a coarse location grant, both providers enabled and, on KitKat or later, high-accuracy
	 * location mode; otherwise it either shows a settings dialog or stops the timers.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i(Current_location.class.getSimpleName(),
				"Connected to Google Play Services!");
		// Get the location
		try {
			if (isConnected()) {
				try {
					locationManager = (LocationManager) getApplicationContext()
							.getSystemService(LOCATION_SERVICE);
					locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					locationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER,0, 0,
							(android.location.LocationListener) getApplicationContext());

					wifiInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					mobileInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

					if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
						System.out.println("Connected....");
					}
				} catch (Exception e) {
				}
				System.out.println("Internet Connection Available");


			// Check if the Permission for this app is been granted
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					== PackageManager.PERMISSION_GRANTED) {
				LocationManager lm = null;
				boolean gps_enabled = false, network_enabled = false;
				if (lm == null)
					lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				try {
					gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception ex) {
				}
				try {
					network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception ex) {
				}

				if (gps_enabled && network_enabled) {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						try {
							// Reading LOCATION_MODE can throw SettingNotFoundException, caught
							// below; in that case no map and no dialog appear.
							int mode = Settings.Secure
									.getInt(context.getContentResolver(),
											Settings.Secure.LOCATION_MODE);
							System.out.println("mode is:" + mode);
							// The map is only set up in high accuracy mode
							if (mode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
								Location lastLocation = LocationServices.FusedLocationApi
										.getLastLocation(googleApiClient);

								// If the fused client has no last location, a toast is shown and
								// both values stay 0, so the marker and the camera end up at
								// latitude 0, longitude 0.
								double  latitude = 0;

								double  longitude = 0;
								try {
									latitude = lastLocation.getLatitude();

									longitude = lastLocation.getLongitude();
								} catch (NullPointerException e) {
									e.printStackTrace();
									Toast.makeText(this,	"Unable to get the Location...", 5000).show();
								}
								int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

								if (status == ConnectionResult.SUCCESS) {
									LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
									LocationManager mlocation = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
									Criteria hcriteria = new Criteria();
									String hbestProvider = mlocation.getBestProvider(hcriteria, true);
									// The same request pattern as in Location_updates: updates at
									// most every 1000 ms and 100 m from the best enabled provider,
									// then every 20000 ms, all delivered to the empty
									// onLocationChanged.
									mlocation.requestLocationUpdates(hbestProvider, 1000, 100,this);

									SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.googleMap);
									googleMap = fm.getMap();

									googleMap.setMyLocationEnabled(true);

									// initialize location manager
									LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
									// initialize location criteria object
									Criteria criteria = new Criteria();
									// provide the best location updates
									String bestProvider = locationManager.getBestProvider(criteria, true);
									Location location = locationManager.getLastKnownLocation(bestProvider);
									if (null != location)
										onLocationChanged(location);
									// listen the location updates from location
									// manager change based on 20 seconds update
									locationManager.requestLocationUpdates(bestProvider, 20000, 0,this);

									// Create an instance of Geocoder to get the
									// address for the current coordinates
									Geocoder geocoder = new Geocoder(this,Locale.getDefault());
									try {

										// Create a list to contain the result address
										List<Address> addresses = null;

										addresses = geocoder.getFromLocation(latitude, longitude, 1);
										// Checks for null as well as an empty list, so a geocoder
										// that returns nothing leaves marker to be built without a
										// title below.
										if (addresses != null && addresses.size() > 0) {
										String city = addresses.get(0).getAddressLine(1);

											marker = new MarkerOptions().position(new LatLng(latitude, longitude)).title(city);
								         }
										// no address: the marker has no title
										if (marker == null) {
											marker = new MarkerOptions().position(new LatLng(latitude, longitude));
										}
										
											marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ice_cream3));
											googleMap.addMarker(marker);

																				
	                                        CameraUpdate center = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), 15);
	                                        googleMap.animateCamera(center);

									} catch (IOException e) {
										e.printStackTrace();

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else 	{
								// Any mode other than high accuracy leads here; "Open settings"
								// launches the system location settings, and the map is built on
								// the next onConnected.
								locationDialog = new AlertDialog.Builder(this);
								locationDialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
								locationDialog.setPositiveButton(getResources().getString(R.string.open_location_settings),
														   new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface paramDialogInterface, int paramInt) {
										context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
									}
								});
								locationDialog.setNegativeButton(getApplicationContext().getString(R.string.Cancel),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface paramDialogInterface,int paramInt) {
										Toast.makeText(getApplicationContext(), "Unable to get the Location...", 5000).show();

										
									}
								});
								locationDialog.show();
							}
						} catch (Settings.SettingNotFoundException e) {
							e.printStackTrace();
						}

					} else {
						// Before KitKat, this path reads the allowed providers string but sets up
						// no map.
						String locationProviders = Settings.Secure.getString(
								context.getContentResolver(),
								Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

					}

				} else {

					// Reached when the GPS or network provider is off. Cancel shows a toast and
					// starts another Current_location on top of this one.
					locationDialog = new AlertDialog.Builder(this);
					locationDialog.setMessage(getResources().getString(
							R.string.gps_network_not_enabled));
					locationDialog.setPositiveButton(getResources()
							.getString(R.string.open_location_settings),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
									context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								}
							});
					locationDialog.setNegativeButton(
							getApplicationContext().getString(
									R.string.Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface paramDialogInterface,
										int paramInt) {
									Toast.makeText(getApplicationContext(), "Unable to get the Location...", 5000).show();
									Intent ii = new Intent(getBaseContext(),
											Current_location.class);
									startActivity(ii);

								}
							});
					locationDialog.show();

				}

			}
			}
			else
			{
				// Without a network, both timers are cancelled, but only when both are non-null.
				if(messageTimer!=null && timer!=null)
				{
				try{
				messageTimer.cancel();
				timer.cancel();
				timer=null;
				messageTimer=null;
				}
				catch(Exception e)
				{
				   e.printStackTrace();	
				}
				}
				System.out.println("No Internet Connection");
				System.out.println("pending cancelled....");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Sends status 1 for UserId through the onlinestatus endpoint and, on completion, starts
	 * MyTimerTask if both providers are on and a network is active.
	 */
	class OnlineStatusTask extends AsyncTask<Void, Void, Void> {

		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences spp = getSharedPreferences("Login_Details", MODE_PRIVATE);
			// Re-reads UserId on the worker thread, so the request uses the latest stored login
			// id.
			UserId = spp.getString("UserID", "");
			System.out.println("user id.." + UserId);

			try {
				ConnectionManager mConnectionManager = new ConnectionManager();

				String mLoginResponse = mConnectionManager
						.setUpHttpGet("http://tracker.sample-host.example/mobileapp/onlinestatus/"
								+ UserId + "/1");
				Log.v("TAG", mLoginResponse);

				if (mLoginResponse != null) {
					try {

						completejsonobject = new JSONObject(mLoginResponse);
						loginjsonobject = completejsonobject
								.getJSONArray("truck");
						// Only logs each truck status; nothing in the response changes what
						// onPostExecute does next.
						for (int k = 0; k < loginjsonobject.length(); k++) {

							status = loginjsonobject.getJSONObject(k)
									.getString("status");
							System.out.println("status...." + status);

							Log.d("Status", "status...." + status);

						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("TAG", "EXception====" + e.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// If no response has been parsed into completejsonobject yet, it is null here, and
				// the NullPointerException catch skips starting the timer.
				loginjsonobject = completejsonobject.getJSONArray("truck");

				for (int k = 0; k < loginjsonobject.length(); k++) {
					try {

						status = loginjsonobject.getJSONObject(k).getString(
								"status");

						System.out.println("________________created userId"
								+ status);

					} catch (JSONException e) {
						e.printStackTrace();

					}
				}

				LocationManager lm = null;
				boolean gps_enabled = false, network_enabled = false;
				if (lm == null)
					lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				try {
					gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
				} catch (Exception ex) {
				}
				try {
					network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				} catch (Exception ex) {
				}

				if (gps_enabled && network_enabled) {
					if (isConnected()) {
						try {
							locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
							locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) getApplicationContext());

							wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

							if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
								System.out.println("Connected....");
							}
						} catch (Exception e) {
						}

						// First run after 1000 ms, then every 36000 ms. This replaces the field,
						// so any earlier Timer still referenced elsewhere is not cancelled here.
						timer = new Timer();
						myTimerTask = new MyTimerTask();
						timer.schedule(myTimerTask, 1000, 36000);
					} else {
						Toast.makeText(getApplicationContext(), "No Internet Connection", 5000).show();
						System.out.println("No Internet Connection");
						System.out.println("pending cancelled....");
					}

				} else {

					// With providers off, location is set to 1 without a toast, so MyTimerTask
					// will not show its "Unable to get the location" toast either.
					if (location == 0) {
						location = 1;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Connection Failed...", 5000).show();

			}
		}
	}

	/**
	 * Sends status 0 when the user switches tracking off, and blocks the screen with a
	 * non-cancelable progress dialog until the request finishes.
	 */
	class TrackOffTask extends AsyncTask<Void, Void, Void> {

		String status;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Current_location.this);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ConnectionManager mConnectionManager = new ConnectionManager();

				String mLoginResponse = mConnectionManager
						.setUpHttpGet("http://tracker.sample-host.example/mobileapp/onlinestatus/"
								+ UserId + "/0");

				if (mLoginResponse != null) {
					try {

						completejsonobject = new JSONObject(mLoginResponse);
						loginjsonobject = completejsonobject
								.getJSONArray("truck");
						for (int k = 0; k < loginjsonobject.length(); k++) {

							status = loginjsonobject.getJSONObject(k)
									.getString("status");

							System.out.println("status...." + status);

							Log.d("Status", "status...." + status);

						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("TAG", "EXception====" + e.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Dismissed before parsing, so a parse failure below cannot leave the dialog on
			// screen.
			mProgressDialog.dismiss();
			try {
				loginjsonobject = completejsonobject.getJSONArray("truck");

				for (int k = 0; k < loginjsonobject.length(); k++) {
					try {

						status = loginjsonobject.getJSONObject(k).getString(
								"status");

						System.out.println("________________created userId"
								+ status);

					} catch (JSONException e) {
						e.printStackTrace();

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Current_location.this,
						"Network  Connection Failed...", 5000).show();
			}
		}
	}

	/**
	 * Sends status 0 on logout or destroy; when destroy is 0, it also clears the saved Username
	 * and Password and sets "value" to "0" in Login_Details.
	 */
	class LogoutTask extends AsyncTask<Void, Void, Void> {

		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConnectionManager mConnectionManager = new ConnectionManager();

			String mLoginResponse = mConnectionManager
					.setUpHttpGet("http://tracker.sample-host.example/mobileapp/onlinestatus/"
							+ UserId + "/0");
			Log.v("TAG", String.valueOf(mLoginResponse));

			try {
				if (mLoginResponse != null) {

					completejsonobject = new JSONObject(mLoginResponse);
					loginjsonobject = completejsonobject
							.getJSONArray("truck");
					for (int k = 0; k < loginjsonobject.length(); k++) {

						status = loginjsonobject.getJSONObject(k)
								.getString("status");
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

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				loginjsonobject = completejsonobject.getJSONArray("truck");

				for (int k = 0; k < loginjsonobject.length(); k++) {
					try {

						status = loginjsonobject.getJSONObject(k).getString(
								"status");

						System.out.println("________________created userId"
								+ status);

					} catch (JSONException e) {
						e.printStackTrace();

					}
				}
				
			
				// destroy is 0 only on explicit logouts, from the logout TextView or the Back
				// dialog; onDestroy sets it to 1 first, so closing the activity keeps the login.
				if(destroy==0)
				{
					SharedPreferences sp = getSharedPreferences("Login_Details", MODE_PRIVATE);
					SharedPreferences.Editor e = sp.edit();
					e.putString("Username","");
					e.putString("Password","");
					e.putString("value","0");
					e.commit();
				
				}

			} catch (JSONException | NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Connection Failed...",5000).show();

			}
		}
	}

	/**
	 * Sends status 0 when the user leaves with Home; onPostExecute only logs the parsed statuses.
	 */
	class OfflineStatusTask extends AsyncTask<Void, Void, Void> {

		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ConnectionManager mConnectionManager = new ConnectionManager();

				String mLoginResponse = mConnectionManager
						.setUpHttpGet("http://tracker.sample-host.example/mobileapp/onlinestatus/"
								+ UserId + "/0");
				Log.v("TAG", mLoginResponse);

				if (mLoginResponse != null) {
					try {

						completejsonobject = new JSONObject(mLoginResponse);
						loginjsonobject = completejsonobject
								.getJSONArray("truck");
						for (int k = 0; k < loginjsonobject.length(); k++) {

							status = loginjsonobject.getJSONObject(k)
									.getString("status");
							System.out.println("status...." + status);

							Log.d("Status", "status...." + status);

						}

					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("TAG", "EXception====" + e.toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				loginjsonobject = completejsonobject.getJSONArray("truck");

				for (int k = 0; k < loginjsonobject.length(); k++) {
					try {

						status = loginjsonobject.getJSONObject(k).getString(
								"status");

						System.out.println("________________created userId"
								+ status);

					} catch (JSONException e) {
						e.printStackTrace();

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Current_location.this,
						"Network  Connection Failed...", 5000).show();
			}
		}
	}

	/**
	 * Fetches the user's request list from the myreqs endpoint and notifies when the count grows.
	 * For example, a first reply with 3 requests sets flength to 3 and posts three notifications.
	 * A later reply with 3 does nothing, and one with 5 sets flength to 5 and re-adds all five,
	 * leaving 8 entries in messageList.
	 */
	class Notifications extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ConnectionManager mConnectionManager = new ConnectionManager();

				// Stored in a field because onPostExecute reads it; a failed request leaves
				// whatever the previous poll stored.
				mLoginResponse = mConnectionManager
						.setUpHttpGet("http://tracker.sample-host.example/mobileapp/myreqs/"
								+ UserId);
				Log.v("TAG", mLoginResponse);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (p == 0) {
					if (mLoginResponse != null) {
						// Set before parsing, so a first reply with an empty "reqs" array still
						// moves to the compare branch with flength at 0, and any later non-empty
						// list triggers notifications.
						p = 1;
						try {
							completejsonobject = new JSONObject(mLoginResponse);
							loginjsonobject = completejsonobject
									.getJSONArray("reqs");
							if (loginjsonobject!=null && loginjsonobject.length()>0)
							{
							 flength = loginjsonobject.length();
							
							 finallength = String.valueOf(flength); 

							for (int k = 0; k < loginjsonobject.length(); k++) {
								try {
									JSONObject json = loginjsonobject.getJSONObject(k);
									 id = json.getString("id");
									 sid = json.getString("sid");
									 rid = json.getString("rid");
									 message = json.getString("message");
									 status = json.getString("status");

									 Message msg = new Message();

										msg.setId(id);
										msg.setSid(sid);
										msg.setRid(rid);
										msg.setMessage(message);
										msg.setStatus(status);
										
										messageList.add(msg);
										// Called once per request, but because the notification id
										// is fixed, the tray shows one notification.
										displayNotificationOne();
										
									System.out.println("________________created userId" + id);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.v("TAG", "EXception====" + e.toString());
						}
					}
				} 
				
				else if (p == 1) {
					System.out.println("p value now..." + p);
				
					ConnectionManager mConnectionManager = new ConnectionManager();
					Log.v("TAG", mLoginResponse);
					if (mLoginResponse != null) {
						try {

							completejsonobject = new JSONObject(mLoginResponse);
							loginjsonobject = completejsonobject
									.getJSONArray("reqs");
							if (loginjsonobject!=null && loginjsonobject.length()>0)
							{
							 slength = loginjsonobject.length();
							 // finallength is taken from flength before flength is raised, so it
							 // holds the previously notified count.
							 finallength = String.valueOf(flength); 

							// Only notify when the request list has grown
							if(slength>flength)
							{
								flength=slength;
							for (int k = 0; k < loginjsonobject.length(); k++) {
								try {
									JSONObject json = loginjsonobject.getJSONObject(k);
									 id = json.getString("id");
									 sid = json.getString("sid");
									 rid = json.getString("rid");
									 message = json.getString("message");
									 status = json.getString("status");

									 Message msg = new Message();

										msg.setId(id);
										msg.setSid(sid);
										msg.setRid(rid);
										msg.setMessage(message);
										msg.setStatus(status);
										
										messageList.add(msg);
		
									displayNotificationOne();
									System.out.println("________________created userId" + id);

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
							}
							else
							{
								System.out.println("////Not greater////");
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
							Log.v("TAG", "EXception====" + e.toString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Current_location.this,"Network  Connection Failed...", 5000).show();
			}
		}
	}

	/**
	 * Runs on the Timer thread every 36 s and moves its work to the main thread. While both
	 * providers are on and a network is active, each run sets timerstarted and re-arms the
	 * Sample_service alarm.
	 */
	class MyTimerTask extends TimerTask {
		public void run() {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd:MMMM:yyyy HH:mm:ss a");
			final String strDate = dateFormat.format(calendar.getTime());

			runOnUiThread(new Runnable() {
				public void run() {
					LocationManager lm = null;
					boolean gps_enabled = false, network_enabled = false;
					if (lm == null)
						lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					try {
						gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
					} catch (Exception ex) {
					}
					try {
						network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					} catch (Exception ex) {
					}

					if (gps_enabled && network_enabled) {
						if (isConnected()) {
							try {
								locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
								locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

								locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) getApplicationContext());

								wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
								mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

								if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
									System.out.println("Connected....");
								}
							} catch (Exception e) {
							}
							timerstarted="YES";
							Intent myIntent = new Intent(Current_location.this,Sample_service.class);
							// Request code 0 and flags 0 give back the same PendingIntent for an
							// equal intent, so setRepeating replaces the existing alarm rather
							// than adding another one.
							pendingIntent = PendingIntent.getService(Current_location.this, 0,myIntent, 0);
							AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
							// ELAPSED_REALTIME does not wake the device; the first alarm fires at
							// once and then every 36000 ms, and each timer run restarts that
							// cycle.
							alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime(), 36000,pendingIntent);
						} else {
							Toast.makeText(getApplicationContext(),"No Internet Connection",5000).show();
							System.out.println("No Internet Connection");
							System.out.println("pending cancelled....");
						}

					} else {

						// Shows the provider-off toast only once per activity instance; after that
						// the flag stays at 1.
						if (location == 0) {
							Toast.makeText(getApplicationContext(),
									"Unable to get the location...", 5000)
									.show();
							location = 1;
						}

					}
				}

			});
		}
	}

	/**
	 * A TimerTask that only checks the network on the main thread and shows a short toast when it
	 * is offline; it sends nothing and arms nothing.
	 */
	class Notification extends TimerTask {
		public void run() {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"dd:MMMM:yyyy HH:mm:ss a");
			final String strDate = dateFormat.format(calendar.getTime());

			runOnUiThread(new Runnable() {
				public void run() {
					if (isConnected()) {
						try {
							locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
							locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

							locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, (android.location.LocationListener) getApplicationContext());

							wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

							if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
								System.out.println("Connected....");
							}
						} catch (Exception e) {
						}

					} else {
						Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
						System.out.println("No Internet Connection");
					}

				}
			});
		}
	}
	

	/**
	 * Handles broadcasts with action ACTION, which onCreate registers; it acts only when the
	 * intent carries STOP_SERVICE_BROADCAST_KEY.
	 */
	public class NotifyServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
	   
			// A missing extra reads as 0 and is ignored; only the value 1 cancels every
			// notification this app has posted.
			if (intent.getIntExtra(STOP_SERVICE_BROADCAST_KEY, 0) == RQS_STOP_SERVICE) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	
			}
	
		}

	}


}
