/*
 * Runs as a background service that, on each start command, reports the device's last known
 * network location for the logged-in user. It reads the stored user id and requires both the GPS
 * and network location providers to be enabled and an active connection. It then takes the cached
 * network fix and today's date into fields and starts InsertPointTask. That task sends user id,
 * latitude, longitude and date as path segments and logs the "status" values from the "truck"
 * array. onBind returns null, so the service can be started but not bound.
 */
package com.pelsator.icecreamtracker;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sample_service extends Service implements
GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener {

	NetworkInfo wifiInfo, mobileInfo;
	LocationManager locationManager;
	ConnectivityManager connectivityManager;
	ProgressDialog mProgressDialog;
	JSONArray loginjsonobject;
	JSONObject completejsonobject;
	double latitude,longitude,datapassed,datapassed1;
	String fDate;
	Button btnStart, btnSubmit;
	static final String MY_ACTION = "MY_ACTION";
	public static final String ONE_TIME = "onetime";
	EditText editTextMessage;
	EditText editTextPhone;
	String message;
	String phoneNumber;
	Runnable getData;
	final Handler handler = new Handler();
	 /**
	  * Milliseconds: 300000 ms is five minutes.
	  */
	 int DATA_INTERVAL = 300000;
	 /**
	  * A once-only flag. It is 0 until the location-off toast has been shown and 1 afterwards, for
	  * the life of this service instance.
	  */
	 int location=0;
	 
	 String UserId;
	
	private Handler mHandler = new Handler();
	private Context context;
	private GoogleApiClient googleApiClient;

	@Override
	public void onCreate(){
	
		super.onCreate();
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Same rule as the checks in Register: true only for a non-null active network that reports
	 * connected.
	 */
	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {

			return true;
		}  else {
			return false;
		}
	}



	@Override
	public void onDestroy(){
	
		super.onDestroy();
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		
		 // UserId comes from the private Login_Details preferences and falls back to an empty
		 // string when the UserID key is absent.
		 SharedPreferences prefs =getApplicationContext().getSharedPreferences(
			      "Login_Details", MODE_PRIVATE);
			  UserId = prefs.getString("UserID", "");
			  
			  System.out.println("user id.."+UserId);
		
		
		LocationManager lm = null;
		 boolean gps_enabled = false,network_enabled = false;
		 if (lm == null) {
			 lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		 }
		 // Each provider check is wrapped on its own, so a failure in one leaves only that flag
		 // false.
		 try{
		  gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		 }catch(Exception ex){
		 
		 }

		 try{
		  network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		 }catch(Exception ex){
		
		 }
		 
// Both providers must be enabled. If either is off, the service only shows the location-off toast,
// and at most once.
if(gps_enabled&&network_enabled) {		 
		if (isConnected()) {
			// /////////// gettting location/////////////////

			Location lastLocation;
			
			try {
				locationManager = (LocationManager) getApplicationContext()
						.getSystemService(Context.LOCATION_SERVICE);
				locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						(LocationListener) getApplicationContext());
				
				wifiInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				mobileInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (wifiInfo.isConnected() || mobileInfo.isConnected()) {

					System.out.println("Connected....");

				}

			} catch (Exception e) {

			}
			
			locationManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
			lastLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// With no cached network fix, the command returns early and no point is sent.
			if (lastLocation == null) {
				return super.onStartCommand(intent, flags, startId);
			}
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();

			System.out.println("latlng.." + latitude + "\n" + longitude);

			Date cDate = new Date();
			// Only the calendar date is kept, in year-month-day form with dashes. The time of day
			// is dropped.
			fDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);
			System.out.println("date//" + fDate);
			
			// latitude, longitude and fDate are fields, so the task reads the values set just
			// above.
			new InsertPointTask().execute();
		} else {

			Toast toast = Toast.makeText(getApplicationContext(),
					"No Internet Connection", 5000);
			toast.show();

			System.out.println("No Internet Connection");

			System.out.println("pending cancelled....");
		}

	
	}else{
		if(location==0){
			Toast toast = Toast.makeText(getApplicationContext(),
					"Unable to get the location" + "..."
							+ "location services are in off mode", 5000);
			toast.show();
			location=1;
		}
		
	}
return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Sends one point per execution. The doubles are appended with Java's default formatting, so
	 * 12.5 appears as "12.5" in the path.
	 */
	class InsertPointTask extends AsyncTask<Void, Void, Void> {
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
						.setUpHttpGet("http://tracker.example/mobileapp/insertpoint/"
								+ UserId + "/" + latitude + "/" + longitude
								+ "/" + fDate);

				Log.v("TAG", mLoginResponse);
				
				if (mLoginResponse != null) {
					try {
						completejsonobject = new JSONObject(mLoginResponse);

						loginjsonobject = completejsonobject
								.getJSONArray("truck");
						// status ends with the value from the last entry in the truck array.
						for (int k = 0; k < loginjsonobject.length(); k++) {
							status = loginjsonobject.getJSONObject(k).getString(
									"status");
							System.out.println("status...." + status);
							Log.d("Status",
									"status...." + status);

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

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {

				// The result is only logged. The object parsed in doInBackground is read again,
				// and any failure, including a null object after a failed request, is printed and
				// shows nothing to the user.
				loginjsonobject = completejsonobject
						.getJSONArray("truck");
				for (int k = 0; k < loginjsonobject.length(); k++) {
					try {

						status = loginjsonobject.getJSONObject(k).getString(
								"status");
						Log.d("Detailes of login","json firstname" + status);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				
			}

		}

	}



/**
 * The three GoogleApiClient callbacks have empty bodies, so connection events change no state
 * here.
 */
@Override
public void onConnected(Bundle connectionHint) {
	
}

@Override
public void onConnectionFailed(ConnectionResult result) {
	
}

@Override
public void onConnectionSuspended(int cause) {
	
}

}
