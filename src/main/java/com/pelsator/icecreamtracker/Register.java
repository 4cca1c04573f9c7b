/*
 * Runs a sign-up screen that checks the typed details on the device, sends them to the server and
 * then moves on to the login screen. A tap on the register button first requires an active
 * network. It then checks the fields in a fixed order and, if all pass, stores URL-encoded copies
 * in fields and starts RegisterTask. RegisterTask shows a blocking progress dialog, sends the
 * request in the background, parses the "status" from the "Registration" array, and on the UI
 * thread either shows a toast or opens Login. RoutesTask follows the same shape for the route list
 * and fills a spinner from it.
 */
package com.pelsator.icecreamtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {
	EditText username, password, phonenumber, cpassword, email;
	TextView signin, already_member;
	RelativeLayout register;
	ProgressDialog mProgressDialog;
	JSONArray loginjsonobject;
	JSONObject completejsonobject;
	String fname,lname;
	/**
	 * uname1 and mail1 hold URL-encoded copies of the typed name and e-mail. The click handler
	 * sets them, together with pwd and phone, before RegisterTask reads them on its background
	 * thread.
	 */
	String uname, pwd, phone, mail,mail1,uname1,id,startpoint,endpoint,deviceid,route,route_id,selected_route,userId,value;
	NetworkInfo wifiInfo, mobileInfo;
	ConnectivityManager connectivityManager;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
	TelephonyManager tm;
	Spinner routes;
	LocationManager locationManager;
	String created;
	AlertDialog.Builder locationDialog;
	ArrayAdapter<String> ar;
	
	/**
	 * routes_list holds the display strings for the spinner adapter, and routes_ holds one Routes
	 * object per entry. RoutesTask appends to both in the same loop, so they line up by index.
	 * After the "Select Route" placeholder is inserted at position 0 of routes_list only, spinner
	 * item i matches routes_ entry i-1.
	 */
	ArrayList<String> routes_list=new ArrayList<String>();
	ArrayList<Routes> routes_=new ArrayList<Routes>(); 
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.pwd);
		phonenumber = (EditText) findViewById(R.id.confrim_pwd);
		email = (EditText) findViewById(R.id.email);
		signin = (TextView) findViewById(R.id.sign);
		already_member = (TextView) findViewById(R.id.member);
		register = (RelativeLayout) findViewById(R.id.register_btn);

		
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The active-network check gates the whole handler. Without a connection only a
				// toast appears and no field is read.
				if (isConnected()) {
					// ///////// gettting location/////////////////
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
					uname = username.getEditableText().toString();
					pwd = password.getEditableText().toString();
					phone = phonenumber.getEditableText().toString();
					mail = email.getEditableText().toString();

					// Validation stops at the first failure, each with its own toast: first any
					// empty field, then the phone length, then the e-mail format.
					if (uname.length() == 0 || pwd.length() == 0
							|| phone.length() == 0
							|| mail.length() == 0) {
						Toast toast = Toast.makeText(Register.this,
								"Please Enter All Fields...", Toast.LENGTH_LONG);
						toast.show();
					} else {
						// Only the character count is checked, so any ten characters pass. A 9- or
						// 11-character entry is rejected.
						if (phone.length() != 10) {
							Toast toast = Toast.makeText(Register.this,
									"Please Enter Valid 10 Digit Phone Number...", Toast.LENGTH_LONG);
							toast.show();
						} else {
							if (mail.matches(emailPattern)) {
								// name and e-mail are escaped for the request URL
								uname1 = Uri.encode(uname);
								
								
								mail1 = Uri.encode(mail);

								
							// A fresh task instance is created on every valid tap, because an
							// AsyncTask instance can execute only once.
							new RegisterTask().execute();
							} else {
								Toast toast = Toast.makeText(Register.this,
										"Invalid email address", Toast.LENGTH_LONG);
								toast.show();
							}
						}
					}
					
				} else {

					Toast toast = Toast.makeText(Register.this,
							"No Internet Connection", Toast.LENGTH_LONG);
					toast.show();
				}
			}

			// Returns true only when an active network exists and reports itself connected. A null
			// active network, as in airplane mode, gives false.
			private boolean isConnected() {
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {

					return true;
				} else {
					return false;
				}
			}
		});
		
		
		
		
		// Opens Login straight away, with no connectivity check.
		already_member.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Register.this, Login.class);
				startActivity(i);
			}
		});

		// Unlike the already-member link, this link needs an active connection before it opens
		// Login.
		signin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isConnected()) {
					// ///////// gettting location/////////////////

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

					Intent i = new Intent(Register.this, Login.class);
					startActivity(i);

				}  
				else {

					Toast toast = Toast.makeText(Register.this,
							"No Internet Connection", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			private boolean isConnected() {
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {

					return true;
				}  else {
					return false;
				}
			}
		});
		
	}


	/**
	 * onPreExecute runs on the UI thread and shows the dialog. doInBackground does the request and
	 * parsing. onPostExecute dismisses the dialog and acts on the status. status and
	 * completejsonobject carry the result between the two threads.
	 */
	class RegisterTask extends AsyncTask<Void, Void, Void> {
		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Register.this);
			mProgressDialog.setMessage("please wait...");
			// Made non-cancelable so the user cannot dismiss it and submit again while a request
			// is running. Only onPostExecute dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				ConnectionManager mConnectionManager = new ConnectionManager();
				// All four user values travel in the query string, and utype is always 2.
				String mLoginResponse = mConnectionManager
						.setUpHttpGet("http://tracker.example/mobileapp/mobileregister?email="
								+ mail1 + "&password=" + Uri.encode(pwd)+"&name="+uname1+"&phone="+Uri.encode(phone)+"&utype=2");

				Log.v("TAG", mLoginResponse);
				
				if (mLoginResponse != null) {
					try {
						completejsonobject = new JSONObject(mLoginResponse);

						loginjsonobject = completejsonobject
								.getJSONArray("Registration");
						// If the array holds several entries, status ends with the value from the
						// last one.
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
			// Dismissed first, so the dialog closes whatever the outcome below.
			mProgressDialog.dismiss();

			try {

				// The status is compared ignoring case. "Invalid credentials provided" shows a
				// toast and keeps the user on the form.
				if (status.equalsIgnoreCase("Invalid credentials provided")) {

					Toast toast = Toast.makeText(Register.this,
							"Enter Correct Details", Toast.LENGTH_LONG);
					toast.show();
				} else {
					
					try {
						// The array is read again from the object parsed in doInBackground, so
						// status again ends with the last entry's value.
						loginjsonobject = completejsonobject
								.getJSONArray("Registration");
						for (int k = 0; k < loginjsonobject.length(); k++) {
							try {

								status = loginjsonobject.getJSONObject(k).getString(
										"status");
								System.out.println("status...." + status);
								Log.d("Status",
										"status...." + status);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					
						// On success all four fields are cleared before Login opens, so coming
						// back shows an empty form. "User Already Exist" shows a toast and opens
						// Login but keeps the typed values. Any other status does nothing visible.
						if(status.equalsIgnoreCase("RegistrationSucess")){
							Intent i = new Intent(Register.this, Login.class);
							
							username.setText("");
							password.setText("");
							phonenumber.setText("");
							email.setText("");
							startActivity(i);
						}else if(status.equalsIgnoreCase("User Already Exist")){
							Toast toast = Toast.makeText(Register.this,
									"User Already Exist", Toast.LENGTH_LONG);
							toast.show();
							
							Intent i = new Intent(Register.this, Login.class);
							startActivity(i);
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast toast = Toast.makeText(Register.this,
						"Network  Connection Failed...", Toast.LENGTH_LONG);
				toast.show();
				
			}

		}

	}
	/**
	 * Fetches the route list and binds it to the routes spinner. Unlike RegisterTask, its progress
	 * dialog is left cancelable.
	 */
	class RoutesTask extends AsyncTask<Void, Void, Void> {
		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Register.this);
			mProgressDialog.setMessage("please wait...");
	
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.d("password","password........."+password);
			try {
				ConnectionManager mConnectionManager = new ConnectionManager();
				String mLoginResponse = mConnectionManager
						.setUpHttpGet("http://tracker.example/mobileapp/ways");

				Log.v("TAG", mLoginResponse);
				
				if (mLoginResponse != null) {
					try {
						completejsonobject = new JSONObject(mLoginResponse);

						loginjsonobject = completejsonobject
								.getJSONArray("Routes");
						
						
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
			mProgressDialog.dismiss();

			try {

				loginjsonobject = completejsonobject
						.getJSONArray("Routes");
				// Each entry must carry id, startposition, endposition and created. A missing key
				// skips only that entry, through the inner catch.
				for (int k = 0; k < loginjsonobject.length(); k++) {
					try {
						JSONObject json = loginjsonobject.getJSONObject(k);

						id=json.getString("id");
						startpoint=json.getString("startposition");
						endpoint=json.getString("endposition");
						created=json.getString("created");

						// The display text joins the two ends. For example, start "Park" and end
						// "Mall" give "Park TO Mall".
						String total_route=startpoint+" TO "+endpoint;
						routes_list.add(total_route);
						
						Routes r=new Routes();
						r.setId(id);
						r.setStartpoint(startpoint);
						r.setEndpoint(endpoint);
						r.setTotal_route(total_route);
						r.setCreated_at(created);
						routes_.add(r);

						
						System.out.println("status...." + total_route);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Toast toast = Toast.makeText(Register.this,
						"Network  Connection Failed...", Toast.LENGTH_LONG);
				toast.show();
				
			}
			
			try {
				ar = new ArrayAdapter<String>(getApplicationContext(),
						R.layout.spinner2, routes_list);
				// The placeholder is added after the adapter is built. ArrayAdapter keeps the list
				// it was given, so the insert at index 0 still shows as the first spinner item.
				routes_list.add(0,"Select Route");
				routes.setAdapter(ar);
			} catch (ArrayIndexOutOfBoundsException e) {

				e.printStackTrace();

			}

		}

	}

	
	
}
