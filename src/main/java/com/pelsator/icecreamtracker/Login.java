/*
 * A tap on the login button checks for an active network, non-empty fields and an email-shaped
 * user name, then runs LoginAsyncTask. Its background step sends the percent-encoded user name and
 * password as path segments of an HTTP GET, parses the 'login' array and keeps the last 'status'.
 * Its UI step either reports bad credentials or reads the account fields again from the same
 * parsed object. Only when utype is "2" are the user name, a salted hash of the password, a
 * logged-in flag and the user id committed to the Login_Details preferences and Current_location
 * started. NetworkstatusTask follows the same flow with fixed path values.
 */
package com.pelsator.icecreamtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen. User enters user name and password to login to the app.
 */
public class Login extends Activity {
	EditText username, password;
	RelativeLayout login;
	AlertDialog.Builder locationDialog;

	ConnectivityManager connectivityManager;
	NetworkInfo wifiInfo;
	NetworkInfo mobileInfo;
	LocationManager locationManager;

	String value;

	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

	String uname, pwd;

	/**
	 * Written by whichever task's background step parsed a response last and read again in that
	 * task's onPostExecute; both task classes share it.
	 */
	JSONObject completejsonobject;
	JSONArray loginjsonobject;
	String fname;
	String lname;
	String route;
	/**
	 * Created in a task's onPreExecute and dismissed in the same task's onPostExecute; a second
	 * task started meanwhile replaces the reference.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * userId, email, fname, lname and utype come from the last element of the 'login' array,
	 * because each loop pass overwrites them.
	 */
	String email;
	String userId;
	String utype;
	double x = 17.439;
	double y = 78.463;

	String track_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		SharedPreferences loginPrefs = getSharedPreferences("Login_Details", MODE_PRIVATE);
		value = loginPrefs.getString("value", "");
		setContentView(R.layout.login);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.pwd);
		login = (RelativeLayout) findViewById(R.id.login_btn);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The background task reads uname and pwd from these fields when it runs, not from
				// a separate copy.
				uname = username.getEditableText().toString();
				pwd = password.getEditableText().toString();

				// Resolves to the listener's own isConnected below, which makes the same
				// active-network test as the Activity's method.
				boolean connected = isConnected();

				if (connected) {

					// Diagnostic only: the wifi/mobile check just prints, and any exception, such
					// as a null NetworkInfo where a network type is absent, is swallowed so the
					// field checks still run.
					try {
						connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
						locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
						locationManager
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
					// checking email id and pwd are entered or not

					if (uname.length() == 0 || pwd.length() == 0) {
						Toast.makeText(Login.this, "Please Enter All Fields...",
								Toast.LENGTH_LONG).show();
					}
					// validating email id

					else {
						if (uname.matches(emailPattern)) {
							// Reads track_text and writes the same value back to the Tracker
							// preferences, so a missing key is stored as the empty default.
							SharedPreferences trackPrefs = getSharedPreferences(
									"Tracker", MODE_PRIVATE);
							SharedPreferences.Editor editor = trackPrefs.edit();

							track_text = trackPrefs.getString("track_text", "");
							editor.putString("track_text", track_text);

							editor.commit();
							// Each valid tap creates a new task instance, since an AsyncTask can
							// be executed only once.
							new LoginAsyncTask().execute();

						}

						else {
							Toast.makeText(getApplicationContext(),
									"Invalid email address", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
				else {
					Toast.makeText(Login.this, "No Internet Connection", Toast.LENGTH_LONG)
							.show();
				}

				uname = username.getEditableText().toString();
				pwd = password.getEditableText().toString();
			}

			/* Checking for connected or not ...... */

			private boolean isConnected() {
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

				if (networkInfo != null && networkInfo.isConnected())
					return true;
				else
					return false;
			}
		});
	}

	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected())
			return true;
		else
			return false;
	}

	/** A salted PBKDF2 hash of the password, so that the stored login holds no readable password. */
	static String hash(String password) throws GeneralSecurityException {
		// A fresh 16-byte salt per call means the same password hashes to a different string each
		// time; checking it later needs the stored salt.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		// 10000 iterations of HMAC-SHA1 producing a 256-bit key, which getEncoded returns as 32
		// bytes.
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
		// The result is salt:hash in unwrapped Base64: 16 bytes become 24 characters and 32 bytes
		// become 44, so the string is 69 characters with the colon.
		return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
	}

	class LoginAsyncTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Last 'status' value parsed; stays null when the request or parsing fails.
		 */
		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Login.this);
			mProgressDialog.setMessage("please wait...");
			// Not cancelable, so the user cannot dismiss it while the request is pending.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				ConnectionManager mConnectionManager = new ConnectionManager();
				// Uri.encode escapes reserved characters so a '/' or a space in the credentials
				// stays inside its own path segment, e.g. "a b" becomes "a%20b".
				String mLoginResponse = mConnectionManager
						.setUpHttpGet("http://tracker.example/mobileapp/mobilestore/"
								+ Uri.encode(uname) + "/" + Uri.encode(pwd));
				Log.v("TAG", mLoginResponse);
				if (mLoginResponse == null) {

				} else {
					try {
						completejsonobject = new JSONObject(mLoginResponse);
						loginjsonobject = completejsonobject
								.getJSONArray("login");

						// Every element overwrites status, so only the last one counts; an empty
						// array leaves it null.
						for (int k = 0; k < loginjsonobject.length(); k++) {
							status = loginjsonobject.getJSONObject(k)
									.getString("status");

							System.out.println("status...." + status);
							Log.d("Status", "status...." + status);

						}

					}

					catch (JSONException e) {
						e.printStackTrace();
						Log.v("TAG", "EXception====" + e.toString());
					}

				}

			}

			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();

			try {

				// A null status makes this call throw, and the outer catch then shows the
				// network-failure toast; that is how a failed request reaches the user.
				if (status.equalsIgnoreCase("Invalid credentials provided")) {
					Toast.makeText(Login.this, "Please Enter Correct Details...",
							Toast.LENGTH_LONG).show();

				} else {
					try {
						loginjsonobject = completejsonobject
								.getJSONArray("login");

						for (int k = 0; k < loginjsonobject.length(); k++) {
							// Per-element catch: a missing key stops reading that element, keeping
							// the fields already set from it, and the loop moves on.
							try {

								JSONObject json = loginjsonobject
										.getJSONObject(k);

								status = json.getString("status");
								utype = json.getString("utype");
								userId = json.getString("id");
								email = json.getString("email");
								fname = json.getString("fname");
								lname = json.getString("lname");
							}

							catch (JSONException e) {
								e.printStackTrace();
							}

						}
						// utype "2" logs in, "1" only shows a message, and any other value does
						// nothing; a null utype throws into the outer catch.
						if (utype.equals("2")) {
							Intent i = new Intent(Login.this,
									Current_location.class);
							SharedPreferences loginPrefs = getSharedPreferences(
									"Login_Details", MODE_PRIVATE);
							SharedPreferences.Editor editor = loginPrefs.edit();
							editor.putString("Username", uname);
							// hash can throw GeneralSecurityException, which also lands in the
							// outer catch before anything is committed or started.
							editor.putString("Password", hash(pwd));
							editor.putString("value", "1");
							editor.putString("UserID", userId);

							// commit writes synchronously, so the stored login is on disk before
							// Current_location starts.
							editor.commit();

							username.setText("");
							password.setText("");

							startActivity(i);
						} else if (utype.equals("1")) {
							Toast.makeText(Login.this,
									"Make Sure You Login With Driver Credentials...",
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Login.this, "Network Connection Failed...",
						Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Same request, dialog and parsing flow as LoginAsyncTask, but the path holds fixed values,
	 * route is also read and there is no utype check before storing the login.
	 */
	class NetworkstatusTask extends AsyncTask<Void, Void, Void> {

		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Login.this);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ConnectionManager mConnectionManager = new ConnectionManager();
				String mLoginResponse = mConnectionManager
						.setUpHttpGet("http://tracker.example/mobileapp/onlinestatus/"
								+ 2 + "/1");
				Log.v("TAG", mLoginResponse);
				if (mLoginResponse == null) {

				} else {
					try {
						completejsonobject = new JSONObject(mLoginResponse);
						loginjsonobject = completejsonobject
								.getJSONArray("login");

						for (int k = 0; k < loginjsonobject.length(); k++) {
							status = loginjsonobject.getJSONObject(k)
									.getString("status");

							System.out.println("status...." + status);
							Log.d("Status", "status...." + status);

						}

					}

					catch (JSONException e) {
						e.printStackTrace();
						Log.v("TAG", "EXception====" + e.toString());
					}

				}

			}

			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();

			try {

				// As in LoginAsyncTask, a null status throws here and the outer catch shows the
				// failure toast.
				if (status.equalsIgnoreCase("Invalid credentials provided")) {
					Toast.makeText(Login.this, "Enter Correct Details", Toast.LENGTH_LONG)
							.show();
				} else {
					try {
						loginjsonobject = completejsonobject
								.getJSONArray("login");

						for (int k = 0; k < loginjsonobject.length(); k++) {
							try {

								JSONObject json = loginjsonobject
										.getJSONObject(k);

								status = json.getString("status");

								userId = json.getString("id");
								email = json.getString("email");
								fname = json.getString("fname");
								lname = json.getString("lname");
								route = json.getString("route");

								Log.d("Detailes of login", "json firstname"
										+ fname);
								Log.d("Detailes of login", "json userid"
										+ userId);
								System.out
										.println("________________created userId"
												+ userId);
							}

							catch (JSONException e) {
								e.printStackTrace();
							}

						}

					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					Log.d("Detailes of Userid", "json userid" + userId);
					Log.d("Detailes of Userid", "json firstname" + fname);

					Intent i = new Intent(Login.this, Current_location.class);
					SharedPreferences loginPrefs = getSharedPreferences(
							"Login_Details", MODE_PRIVATE);
					SharedPreferences.Editor editor = loginPrefs.edit();

					editor.putString("Username", uname);
					editor.putString("Password", hash(pwd));
					editor.putString("value", "1");
					editor.putString("UserID", userId);

					editor.commit();

					startActivity(i);
				}
			} catch (Exception e) {
				Toast.makeText(Login.this, "Network Connection Connection",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		}

	}

	/**
	 * super finishes this screen first; Home is then started on top.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent i = new Intent(Login.this, Home.class);
		startActivity(i);

	}
}
