/*
 * Shows the signed-in user's incoming requests as a list of sender names and opens a message
 * screen when a row is tapped. onCreate checks stored credentials, then starts Notifications,
 * which fetches the request list, builds Message objects and collects sender ids. It then starts
 * Userinfo, which fetches each sender's first name and fills the ListView through SendersAdapter.
 * The tasks share activity fields such as mLoginResponse, completejsonobject and the lists, so
 * their order matters. Leaving through the home key reports the user offline and clears the stored
 * track status, while back presses and row taps set userleavehint so that report is skipped.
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

public class Notification_display extends Activity {
	ListView requests;
	String messageid;
	int notificationnid;
	ProgressDialog mProgressDialog;
	String sid,rid,status,status1;
	String id,pwd,userid,username;
	/**
	 * Parsed reply and array reused by every task below, so whichever task ran last leaves its
	 * data here.
	 */
	JSONObject completejsonobject;
	JSONArray loginjsonobject;
	String s,email,fname,lname;
	EditText text;
	/**
	 * One Message per entry in the server's request list, in reply order; ListView row positions
	 * index into it.
	 */
	ArrayList<Message> messageList=new ArrayList<Message>();
	ArrayList<Message> arlist2=new ArrayList<Message>();
	/**
	 * Filled on the worker thread by Userinfo; listedNames is the copy made on the UI thread that
	 * the adapter and click handler read.
	 */
	ArrayList<String> fetchedNames=new ArrayList<String>();
	/**
	 * Sender id of each request, in the same order as messageList, so a sender with two requests
	 * appears twice and is looked up twice.
	 */
	ArrayList<String> senderIds=new ArrayList<String>();
	ArrayList<String> listedNames=new ArrayList<String>();
	ArrayAdapter<Message>ar;
	String message,senderid;
	ConnectivityManager connectivityManager;
	NetworkInfo wifiInfo, mobileInfo;
	String length,messageid1;
	/**
	 * mLoginResponse carries the raw reply from Notifications into its onPostExecute and is reused
	 * by Userinfo; statuss is the track state read at startup.
	 */
	String mLoginResponse,statuss;
	ImageView back;
	/**
	 * Stays 0 until a row tap sets 1 or a back press sets 2; onUserLeaveHint reports offline
	 * status only while it is 0.
	 */
	int userleavehint = 0;
	Seller_location sr;
	LocationManager locationManager;
	String sender;
	String empty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		// Credentials saved under Login_Details; missing keys default to empty strings, which
		// routes the user to Login below.
		SharedPreferences sp1 = getSharedPreferences("Login_Details",MODE_PRIVATE);
		username=sp1.getString("Username","");
	    pwd= sp1.getString("Password","");
	    userid=sp1.getString("UserID", "");
		SharedPreferences sppp = getSharedPreferences("Track_status",MODE_PRIVATE);
		statuss=sppp.getString("Status", "");
		System.out.println("sstatus"+statuss);
		// Without a stored username or password, Login is started and no layout is set, so nothing
		// else in onCreate runs.
		if( username.equalsIgnoreCase("")||pwd.equalsIgnoreCase("")){
			Intent i=new Intent(this,Login.class);
			startActivity(i);
		}else{

			setContentView(R.layout.myrequests);
			requests=(ListView)findViewById(R.id.requests);
			
			back=(ImageView)findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Marks a deliberate exit so onUserLeaveHint does not report offline status
					// when Current_location opens.
					userleavehint = 2;
					  // Mirrors the track state into the separate Track_statuss preferences: Track
					  // Off is stored as Track Offf and Track On as an empty value, and any other
					  // state writes nothing.
					  if(statuss.equalsIgnoreCase("Track Off")){
							SharedPreferences sppp = getSharedPreferences("Track_statuss",MODE_PRIVATE);
							SharedPreferences.Editor e=sppp.edit();
							e.putString("Status", "Track Offf");
							e.commit();
						}else if(statuss.equalsIgnoreCase("Track On")){
							SharedPreferences sppp = getSharedPreferences("Track_statuss",MODE_PRIVATE);
							SharedPreferences.Editor e=sppp.edit();
							e.putString("Status", "");
							e.commit();
							
						}
					Intent i=new Intent(Notification_display.this,Current_location.class);
					startActivity(i);
					
				}
			});
			// Extras carry the notification id and status; without them only s is set to error and
			// loading still continues.
			Bundle extras = getIntent().getExtras();
			if (extras == null) {
				s= "error";
			} else {
				notificationnid = extras.getInt("notificationId");
				status = extras.getString("status");

				System.out.println("length///////" + status);
			}
			// With no network, a toast is shown and Current_location is opened instead of loading
			// the list.
			if (isConnected() == true) {
				// Location updates are requested from the network provider with no minimum time or
				// distance; any exception in this block is swallowed, so the request list is still
				// fetched.
				try{
					locationManager=(LocationManager)getApplicationContext(). getSystemService(Context.LOCATION_SERVICE);
					locationManager. getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,(LocationListener) getApplicationContext());
					wifiInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					mobileInfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
						System.out.println("Connected....");

					} 
					
				}catch (Exception e) {
				}
				
				// Starts the load chain: Notifications, then Userinfo once requests exist.
				new Notifications().execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"No Internet Connection", Toast.LENGTH_LONG).show();
				  Intent i=new Intent(Notification_display.this,Current_location.class);
				  startActivity(i); 
			}
			
			
			requests.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// Marks the coming exit as a row tap, so onUserLeaveHint skips the offline
					// report.
					userleavehint=1;
				
				try {
					
					 // The same position indexes messageList and listedNames, so row 1 sends
					 // messageList[1]'s text, id and sender id together with the name
					 // listedNames[1] to Text_Message.
					 String positionn=messageList.get(position).toString();
					 System.out.println("positon..."+positionn);
					 String sendername=listedNames.get(position);
					 String msgid=messageList.get(position).getId();
					 String idd=messageList.get(position).getSid();
					 String msg=messageList.get(position).getMessage();
					 					
					Intent i=new Intent(Notification_display.this,Text_Message.class);
					i.putExtra("userMessage", msg);	
					i.putExtra("userid", idd);	
					i.putExtra("msgid", msgid);	
					i.putExtra("sendername", sendername);
					i.putExtra("position", positionn);
					i.putExtra("From", "Notification");
					
					
					startActivity(i);					
					
				} catch (Exception e) {
					e.printStackTrace();				}
					
				
					
				}

			
			});
		
		}
		
	}
	@Override
	protected void onUserLeaveHint() {

		super.onUserLeaveHint();
		// Only a leave that is neither a row tap nor a back press, such as the home key, reports
		// the user offline; values 1 and 2 do nothing.
		if (userleavehint == 0) {
			if (isConnected() == true) {
				try {
					locationManager = (LocationManager) getApplicationContext()
							.getSystemService(
									Context.LOCATION_SERVICE);
					locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					locationManager
							.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
									0, 0,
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

				// Runs only after the connectivity check passes; when offline nothing is reported.
				new OfflineStatusTask().execute();
			} else {
				System.out.println("No Internet Connection");
				System.out.println("pending cancelled....");
			}

		} else if (userleavehint == 1) {

		} else if (userleavehint == 2) {

		}
	}
	/**
	 * Reports the user offline to the server, then clears both stored track flags.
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
				// The path ends with the user id and 0; each status in the reply's truck array is
				// only logged.
				String mLoginResponse = mConnectionManager
						.setUpHttpGet("http://api.example/mobileapp/onlinestatus/"
								+ userid+"/0");

				Log.v("TAG", mLoginResponse);
				if (mLoginResponse != null) {
					try {
						completejsonobject = new JSONObject(mLoginResponse);

						loginjsonobject = completejsonobject
								.getJSONArray("truck");

						for (int k = 0; k < loginjsonobject.length(); k++) {

							JSONObject json = loginjsonobject.getJSONObject(k);
							status = json.getString("status");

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

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// Reparses the shared completejsonobject; if no reply was ever parsed, the
				// exception reaches a catch before the preferences are cleared, and the generic
				// catch shows the network failure toast.
				loginjsonobject = completejsonobject.getJSONArray("truck");
				for (int k = 0; k < loginjsonobject.length(); k++) {
					try {

						JSONObject json = loginjsonobject.getJSONObject(k);
						status= json.getString("status");

						System.out
								.println("________________created userId"+status);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					// Both Track_statuss and Track_status are reset to empty, so the next start
					// matches neither Track Off nor Track On.
					SharedPreferences sppp = getSharedPreferences("Track_statuss",MODE_PRIVATE);
					SharedPreferences.Editor e=sppp.edit();
					e.putString("Status", "");
					e.commit();
					SharedPreferences spp = getSharedPreferences("Track_status",MODE_PRIVATE);
					SharedPreferences.Editor ed=spp.edit();
					ed.putString("Status", "");
					ed.commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Notification_display.this, "Network  Connection Failed...", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Fetches the user's requests and turns them into messageList and senderIds.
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
				// Stored in the shared field so onPostExecute can parse it on the UI thread.
				mLoginResponse = mConnectionManager
						.setUpHttpGet("http://api.example/mobileapp/myreqs/"
								+ userid);
				Log.v("TAG", mLoginResponse);


			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				if (mLoginResponse!= null) {
					try {
						// A reply without the reqs key throws JSONException, which is logged and
						// leaves the list empty with no toast.
						completejsonobject = new JSONObject(mLoginResponse);

                   loginjsonobject = completejsonobject
								.getJSONArray("reqs");
              if(!(loginjsonobject == null)&&loginjsonobject.length()>0){
						for (int k = 0; k <loginjsonobject.length(); k++) {
							try {

								// senderIds is appended only after all five fields parse, and
								// messageList right after, so a malformed entry adds to neither
								// and the two lists keep the same length.
								JSONObject json = loginjsonobject.getJSONObject(k);
								id= json.getString("id");
								sid= json.getString("sid");
								rid=json.getString("rid");
								message= json.getString("message");
								status=json.getString("status");
								 senderIds.add(sid);
								Message msgg=new Message();
								msgg.setId(id);
								msgg.setSid(sid);
								msgg.setRid(rid);
								msgg.setMessage(message);
								msgg.setStatus(status);
								messageList.add(msgg);
								
								System.out
										.println("________________created userId"+messageList.toString());

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}						
						 // Started after the loop, so Userinfo sees the complete senderIds list.
						 new Userinfo().execute();
						} else{
							
							// With no requests, the track flag is mirrored as the back button
							// does, except Track On is stored as a single space, and
							// Current_location is opened.
							if(statuss.equalsIgnoreCase("Track Off")){
								SharedPreferences sppp = getSharedPreferences("Track_statuss",MODE_PRIVATE);
								SharedPreferences.Editor e=sppp.edit();
								e.putString("Status", "Track Offf");
								e.commit();
							}else if(statuss.equalsIgnoreCase("Track On")){
								SharedPreferences sppp = getSharedPreferences("Track_statuss",MODE_PRIVATE);
								SharedPreferences.Editor e=sppp.edit();
								e.putString("Status", " ");
								e.commit();
								
							}
						Toast.makeText(getApplicationContext(), "No Messages...", Toast.LENGTH_LONG).show();
						Intent i=new Intent(Notification_display.this,Current_location.class);
						startActivity(i); 
						
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("TAG", "EXception====" + e.toString());
					}

				} else {
					// A null reply shows this toast and leaves the list empty.
					Toast.makeText(Notification_display.this, "No Notifications...", Toast.LENGTH_LONG).show();	
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Notification_display.this, "Network  Connection Failed...", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Looks up each sender's first name in senderIds order and shows the list, while a
	 * non-cancelable dialog blocks the screen.
	 */
	class Userinfo extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Notification_display.this);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			

			try {
				
				// One lookup per entry, so senderIds [7, 9, 7] makes three calls and, if each
				// reply holds one user, three names in that order.
				for(int i=0;i<senderIds.size();i++){
					
				senderid=senderIds.get(i);
				System.out.println("sender id..."+senderid);
				ConnectionManager mConnectionManager = new ConnectionManager();
				mLoginResponse = mConnectionManager
						.setUpHttpGet("http://api.example/mobileapp/userinfo/"
								+ senderid);
				Log.v("TAG", mLoginResponse);
				
                // each sender's own answer is read; the list shows once any sender's name has come
                if (mLoginResponse != null) {
					
                	try {
						completejsonobject = new JSONObject(mLoginResponse);
                   loginjsonobject = completejsonobject
								.getJSONArray("user");
                   
						// Every entry in the user array adds its fname; email and lname are read
						// but discarded, and a missing one throws and skips the entry before fname
						// is added.
						for (int k = 0; k <loginjsonobject.length(); k++) {
							try {

								JSONObject json = loginjsonobject.getJSONObject(k);
								json.getString("email");
								String fname=json.getString("fname");
								json.getString("lname");
								
								fetchedNames.add(fname);
								

							} catch (JSONException e) {
								e.printStackTrace();
							}
							catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							}
						}
						empty = fetchedNames.isEmpty() ? "No Data Found..." : "ok";
                	
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					empty = fetchedNames.isEmpty() ? "No Data Found..." : "ok";
					System.out
							.println("array is empty...");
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
				
				// Copies all fetched names into listedNames on the UI thread and attaches the
				// adapter; with no names only a toast is shown.
				if(empty.equalsIgnoreCase("ok")){
					
					for(int i=0;i<fetchedNames.size();i++){
						
						String name=fetchedNames.get(i);
						System.out.println("name is..."+name);
						
						listedNames.add(name);
					}
					        SendersAdapter mSendersAdapter = new SendersAdapter(Notification_display.this,listedNames);
	                        requests.setAdapter(mSendersAdapter);
	                        
				}else if(empty.equalsIgnoreCase("No Data Found...")){
					
					Toast.makeText(getApplicationContext(), "No Messages...", Toast.LENGTH_LONG).show();
				}

			
			}catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(Notification_display.this, "Network  Connection Failed...", Toast.LENGTH_LONG).show();
			}
		}
	}
	

	/**
	 * Shows one row per name as "name sent a message"; clicks are handled by position in the
	 * activity, not through getItem.
	 */
	public class SendersAdapter extends BaseAdapter{
		 Context mContext;
		List<String>mSenderNames;

		public SendersAdapter(Context con,List<String> senderNames) {
			mContext=con;
			mSenderNames=senderNames;
			
		}

		@Override
		public int getCount() {
			return mSenderNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null here and 0 as every id, so callers must index the name list directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on every call without reusing convertView.
			View mView=((Activity)mContext).getLayoutInflater().inflate(R.layout.itemlist,null);
			TextView senderName=(TextView)mView.findViewById(R.id.text1);
			String name=mSenderNames.get(position);
			senderName.setText(name+" sent a message");
			
			return mView;
		}
		
	}
	
	/**
	 * True only when an active network exists and reports connected; a null active network gives
	 * false.
	 */
	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo connInfo = connMgr
				.getActiveNetworkInfo();
		if (connInfo != null && connInfo.isConnected())
			;
		else
			return false;

		return connInfo.isConnected();
	}
	@Override
	public void onBackPressed() {
		// Skips the offline report and opens Current_location; super is not called, so the default
		// back handling that finishes the activity does not run.
		userleavehint = 2;
		Intent i = new Intent(Notification_display.this, Current_location.class);
		startActivity(i);
	}
	/**
	 * Fetches a single request by the shared id field as last set, then copies its id, sender,
	 * receiver, message and status back into the shared fields.
	 */
	class ViewRequest extends AsyncTask<Void, Void, Void> {
		String status;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Notification_display.this);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			
			ConnectionManager mConnectionManager = new ConnectionManager();
			String mLoginResponse = mConnectionManager
					.setUpHttpGet("http://api.example/mobileapp/viewreq/"+id);
			Log.v("TAG", String.valueOf(mLoginResponse));

			try {
				if (mLoginResponse != null) {

					completejsonobject = new JSONObject(mLoginResponse);

					JSONObject json = completejsonobject
							.getJSONObject("req");

					id = json.getString("id");
					sid = json.getString("sid");
					rid = json.getString("rid");
					message = json.getString("message");
					status1=json.getString("status");

				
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

			// A status1 of 1 is logged as deleted, any other value as not deleted.
			if (status1.equalsIgnoreCase("1")) {
				
				System.out.println("Message Deleted...");
				
			} else { 
				
				System.out.println("Message Not Deleted...");
				
			}

		}
	}
	/**
	 * Sends the current message for userid to the server; when the reply reports the request as
	 * sent, it toasts and starts ViewRequest.
	 */
	class Sending_Request extends AsyncTask<Void, Void, Void> {
		String status;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mProgressDialog = new ProgressDialog(Notification_display.this);
			mProgressDialog.setMessage("please wait...");
			mProgressDialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			ConnectionManager mConnectionManager = new ConnectionManager();
			String mLoginResponse = mConnectionManager
					.setUpHttpGet("http://api.example/mobileapp/sendrequest/"
							+ userid+"/"+27+"/"+message);
			Log.v("TAG", String.valueOf(mLoginResponse));

			try {
				if (mLoginResponse != null) {

					completejsonobject = new JSONObject(mLoginResponse);

					loginjsonobject = completejsonobject
							.getJSONArray("req");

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

			// status holds the value from the last entry of the req array; only that phrase,
			// ignoring case, triggers the toast and ViewRequest.
			if (status.equalsIgnoreCase("request sent")) {
				
				Toast.makeText(Notification_display.this, "Request Sent...", Toast.LENGTH_LONG).show();	
				new ViewRequest().execute();
			
			}

		}
	}
}
