/*
 * Shows the signed-in user's incoming requests as a list of sender names, and opens a tapped
 * request in Text_Message. onCreate checks the stored login details and then starts a chain of
 * background tasks. Notifications fetches the requests and fills messageList and senderIds, then
 * Userinfo looks up each sender and fills the names that SendersAdapter displays. The tasks share
 * the activity's fields, such as the response string, the parsed JSON and the last request's id,
 * sid, rid and message, so each task reads values left by an earlier one. Sending_Request sends a
 * request and, when it succeeds, runs ViewRequest on the stored id.
 */
package com.pelsator.icecreamtracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Myrequests extends Activity {
	ListView requests;
	String length;
	EditText text;
	ConnectivityManager connectivityManager;
	NetworkInfo wifiInfo, mobileInfo;

	LocationManager locationManager;
	ProgressDialog mProgressDialog;
	JSONObject completejsonobject;
	JSONArray loginjsonobject;
	String mLoginResponse, message, senderid, email, fname, lname,
			sender, status, sid, rid, id, empty, s, userid,status1;
	ImageView back;
	Seller_location sr;

	int notificationnid;

	/**
	 * messageList and senderIds get one entry per parsed request, added together, so index i in
	 * both refers to the same request. The click handler matches listedNames against them only by
	 * list position.
	 */
	ArrayList<Message> messageList = new ArrayList<Message>();
	ArrayList<Message> arlist2 = new ArrayList<Message>();
	ArrayList<String> fetchedNames = new ArrayList<String>();
	ArrayList<String> senderIds = new ArrayList<String>();
	ArrayList<String> listedNames = new ArrayList<String>();
	ArrayAdapter<Message> ar;
	String username, pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes ahead of
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// The screen is built only when both the stored username and password are non-empty.
		// Otherwise the user is sent to Login and no layout is set.
		SharedPreferences sp1 = this.getSharedPreferences("Login_Details", MODE_PRIVATE);
		username = sp1.getString("Username", "");
		pwd = sp1.getString("Password", "");
		userid = sp1.getString("UserID", "");

		if (!username.equalsIgnoreCase("") && !pwd.equalsIgnoreCase("")) {
			setContentView(R.layout.myrequests);
			requests = (ListView) findViewById(R.id.requests);
			back = (ImageView) findViewById(R.id.back);

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent nt = new Intent(Myrequests.this,
							Current_location.class);
					startActivity(nt);
				}
			});
			Bundle extras = getIntent().getExtras();
			// With no extras, s is set to "error". Otherwise notificationId is read, and
			// Bundle.getInt gives 0 when that key is absent.
			if (extras == null) {
				s = "error";
			} else {

				notificationnid = extras.getInt("notificationId");

				System.out.println("length///////" + length);
			}

			if (isConnected()) {
				// Any exception from the location or network-info calls is caught and ignored, so
				// the request fetch below still starts whenever isConnected returned true.
				try {

					locationManager = (LocationManager) getApplicationContext()
							.getSystemService(Context.LOCATION_SERVICE);
					locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

					locationManager
							.requestLocationUpdates(
									LocationManager.NETWORK_PROVIDER,
									0,
									0,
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
				new Notifications().execute();

			} else {
				Toast.makeText(getApplicationContext(),
						"No Internet Connection", Toast.LENGTH_LONG).show();
				System.out.println("No Internet Connection");
				System.out.println("pending cancelled....");
			}
			// The tapped position indexes messageList and listedNames directly. The id, sender id,
			// message and name passed to Text_Message therefore belong to the same request only
			// while both lists keep the same order and length. An index past either list throws,
			// and the exception is only printed.
			requests.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {

						String positionn = messageList.get(position).toString();
						String sendername = listedNames.get(position);
						String msgid = messageList.get(position).getId();
						String idd = messageList.get(position).getSid();
						String msg = messageList.get(position).getMessage();

						System.out.println("item..." + msgid + "\n" + idd
								+ "\n" + msg + "\n" + sendername);

						Intent i = new Intent(Myrequests.this,
								Text_Message.class);
						i.putExtra("userMessage", msg);
						i.putExtra("userid", idd);
						i.putExtra("msgid", msgid);
						i.putExtra("position", positionn);
						i.putExtra("From", "myrequests");

						i.putExtra("sendername", sendername);

						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		} else {
			Intent i = new Intent(Myrequests.this, Login.class);
			startActivity(i);
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself connected. A null active
	 * network gives false.
	 */
	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Back opens Seller_location. super is not called, so the back key does not finish this
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(Myrequests.this, Seller_location.class);
		startActivity(i);
	}

	/**
	 * Fetches the requests for userid on a worker thread. The raw response goes into the shared
	 * mLoginResponse field and is parsed in onPostExecute on the UI thread.
	 */
	class Notifications extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Myrequests.this);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConnectionManager mConnectionManager = new ConnectionManager();
			mLoginResponse = mConnectionManager
					.setUpHttpGet("http://icecreamapp.example/mobileapp/myreqs/" + userid);
			Log.v("TAG", String.valueOf(mLoginResponse));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			// A null response leaves the list empty and shows no message. A missing "reqs" key
			// throws from getJSONArray and ends in the outer catch.
			if (mLoginResponse != null) {
				try {
					completejsonobject = new JSONObject(mLoginResponse);
					loginjsonobject = completejsonobject.getJSONArray("reqs");
					if (loginjsonobject != null
							&& loginjsonobject.length() > 0) {

						for (int k = 0; k < loginjsonobject.length(); k++) {

							JSONObject json;

							// Each entry is parsed in its own try, so an entry missing any of the
							// five keys is skipped entirely. sid is added to senderIds only after
							// every key was read, which keeps senderIds and messageList aligned.
							// For example, three entries where the second lacks "status" give two
							// items in each list.
							try {
								json = loginjsonobject.getJSONObject(k);

								// id, sid, rid, message and status are activity fields, so after
								// the loop they hold the last entry's values. ViewRequest later
								// reads id from here.
								id = json.getString("id");
								sid = json.getString("sid");
								rid = json.getString("rid");
								message = json.getString("message");

								status = json.getString("status");

								senderIds.add(sid);
								Message msg = new Message();

								msg.setId(id);

								msg.setSid(sid);
								msg.setRid(rid);
								msg.setMessage(message);
								msg.setStatus(status);

								messageList.add(msg);

								System.out.println("________________created userId"
										+ messageList.toString());

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						new Userinfo().execute();

					} else {
						Toast.makeText(getApplicationContext(),
								"No Messages...", Toast.LENGTH_LONG).show();
						Intent i = new Intent(Myrequests.this,
								Seller_location.class);
						startActivity(i);

					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.v("TAG", "EXception====" + e.toString());
				}

			}
		}
	}

	/**
	 * getView inflates a new row on every call without reusing convertView, and shows the name
	 * followed by " sent a message". getItem returns null and getItemId returns 0, so the click
	 * handler reads the activity's lists instead.
	 */
	public class SendersAdapter extends BaseAdapter {
		Context mContext;
		List<String> mSenderNames;

		public SendersAdapter(Context con, List<String> senderNames) {
			mContext = con;
			mSenderNames = senderNames;
		}

		@Override
		public int getCount() {
			return mSenderNames.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View mView = ((Activity) mContext).getLayoutInflater().inflate(
					R.layout.itemlist, null);
			TextView senderName = (TextView) mView.findViewById(R.id.text1);
			String name = mSenderNames.get(position);
			senderName.setText(name + " sent a message");
			return mView;
		}

	}

	/**
	 * Sends message from userid with the fixed path segment 27. status ends up holding the status
	 * of the last entry in the "req" array.
	 */
	class Sending_Request extends AsyncTask<Void, Void, Void> {
		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Myrequests.this);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConnectionManager mConnectionManager = new ConnectionManager();
			String mLoginResponse = mConnectionManager.setUpHttpGet("http://icecreamapp.example/mobileapp/"
					+ "sendrequest/" + userid + "/27/" + message);
			Log.v("TAG", String.valueOf(mLoginResponse));
			try {
				if (mLoginResponse != null) {

					completejsonobject = new JSONObject(mLoginResponse);
					loginjsonobject = completejsonobject.getJSONArray("req");

					for (int k = 0; k < loginjsonobject.length(); k++) {

						JSONObject json = loginjsonobject.getJSONObject(k);
						status = json.getString("status");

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
			mProgressDialog.dismiss();

			// Only "request sent", compared case-insensitively, shows the toast and starts
			// ViewRequest.
			if (status.equalsIgnoreCase("request sent")) {

				Toast.makeText(Myrequests.this, "Request Sent...", Toast.LENGTH_LONG).show();
				new ViewRequest().execute();

			}
		}
	}

	/**
	 * Makes one request per entry in senderIds, in order, so a repeated sender id is fetched again
	 * and adds its names again. Every entry in a "user" array adds its fname, while email and
	 * lname are read only so that an entry lacking them is skipped.
	 */
	class Userinfo extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Myrequests.this);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			for (int i = 0; i < senderIds.size(); i++) {
				senderid = senderIds.get(i);
				System.out.println("sender id..." + senderid);
				ConnectionManager mConnectionManager = new ConnectionManager();
				mLoginResponse = mConnectionManager.setUpHttpGet("http://icecreamapp.example/mobileapp/"
						+ "userinfo/" + senderid);
				Log.v("TAG", String.valueOf(mLoginResponse));

				// each sender's own answer is read; the list shows once any sender's name has come
				if (mLoginResponse != null) {
					try {

						completejsonobject = new JSONObject(mLoginResponse);
						loginjsonobject = completejsonobject
								.getJSONArray("user");

						for (int k = 0; k < loginjsonobject.length(); k++) {

							try {
								JSONObject json = loginjsonobject
										.getJSONObject(k);

								json.getString("email");

								String fname = json.getString("fname");
								json.getString("lname");

								fetchedNames.add(fname);

							} catch (JSONException e) {
								e.printStackTrace();
							} catch (IndexOutOfBoundsException e2) {
								e2.printStackTrace();
							}

						}
						// If a response fails to parse, empty keeps the value from the previous
						// iteration. If senderIds is empty, empty stays null and onPostExecute
						// shows neither the list nor a toast.
						empty = fetchedNames.isEmpty() ? "No Data Found..." : "ok";

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					empty = fetchedNames.isEmpty() ? "No Data Found..." : "ok";
					System.out.println("array is empty...");
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			// Names are appended to listedNames, so the row count equals the number of fetched
			// names. Row i lines up with messageList item i only when each sender lookup returned
			// exactly one user. For example, two requests whose senders each return one name give
			// two rows in the same order as the requests.
			if ("ok".equalsIgnoreCase(empty)) {

				for (int i = 0; i < fetchedNames.size(); i++) {
					String name = fetchedNames.get(i);
					System.out.println("name is..." + name);
					listedNames.add(name);
				}
				SendersAdapter mSendersAdapter = new SendersAdapter(
						Myrequests.this, listedNames);
				requests.setAdapter(mSendersAdapter);
			} else if ("No Data Found...".equalsIgnoreCase(empty)) {
				Toast.makeText(getApplicationContext(), "No Messages...", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Looks up the request whose id is in the shared id field, and overwrites id, sid, rid and
	 * message with the server's values. A status1 of "1" is logged as deleted, and any other value
	 * as not deleted.
	 */
	class ViewRequest extends AsyncTask<Void, Void, Void> {
		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Myrequests.this);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConnectionManager mConnectionManager = new ConnectionManager();
			String mLoginResponse = mConnectionManager.setUpHttpGet("http://icecreamapp.example/mobileapp/"
					+ "viewreq/" + id);
			Log.v("TAG", String.valueOf(mLoginResponse));
			if (mLoginResponse != null) {
				try {

					completejsonobject = new JSONObject(mLoginResponse);
					JSONObject json = completejsonobject.getJSONObject("req");

					id = json.getString("id");
					sid = json.getString("sid");
					rid = json.getString("rid");
					message = json.getString("message");
					status1 = json.getString("status");

				} catch (JSONException e) {

					e.printStackTrace();
					Log.v("TAG", "EXception====" + e.toString());
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			if (status1.equalsIgnoreCase("1")) {
				System.out.println("Message Deleted...");
			} else {
				System.out.println("Message Not Deleted...");
			}
		}
	}

}
