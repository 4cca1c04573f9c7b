/*
 * Shows one received message with its sender's name, and lets the user reply to the sender or
 * press delete, each through an HTTP GET to a backend. onCreate reads the logged-in user id from
 * preferences and the message, sender id, message id and sender name from the launching intent,
 * then wires up three buttons. Sending a reply escapes the text and runs Sending_Request, whose
 * success starts ViewRequest. The delete button runs ViewRequest directly, and when ViewRequest's
 * result status is "1" the screen moves on to Notification_display. Leaving the app without
 * pressing a button runs OfflineStatusTask; all three tasks write to the same activity fields for
 * parsed JSON and the progress dialog.
 */
package com.pelsator.icecreamtracker;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Text_Message extends Activity {
	
	
	ImageView back;
	
	TextView received_mesg,sendername_tv;
	EditText send_mesg;
	Button send,delete;
	String receivedMessage;
	String userid,sendername;
	String senderid;
	String escapedMessage,shownMessage;
	String sendmessage;
	/**
	 * Fields of the req object filled in by ViewRequest; status1 stays null until a response
	 * parses, and it keeps an earlier run's value if a later parse fails.
	 */
	String msgid,status1,sid,rid,id,message;
	
	ConnectivityManager connectivityManager;
    NetworkInfo wifiInfo, mobileInfo;

	LocationManager locationManager;

	
	ProgressDialog mProgressDialog;
	
	/**
	 * Holds the most recently parsed response from whichever task ran last; OfflineStatusTask's
	 * onPostExecute reads it again instead of receiving a result.
	 */
	JSONObject completejsonobject;
	JSONArray loginjsonobject;
	
	/**
	 * Records which button started the current exit: 0 none, 1 delete, 2 send, 3 back.
	 * onUserLeaveHint reports the user offline only while it is still 0.
	 */
	int userleavehint=0;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since the platform rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_message);
		
		received_mesg=(TextView)findViewById(R.id.usermesg);
		sendername_tv=(TextView)findViewById(R.id.sendername);
		send_mesg=(EditText)findViewById(R.id.yourmesg);
		send=(Button)findViewById(R.id.send);
		back=(ImageView)findViewById(R.id.back);
		
		delete=(Button)findViewById(R.id.delete);
		
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any value other than 0 makes onUserLeaveHint skip the offline report.
				userleavehint=3;
				finish();
				
			}
		});	
		
		
		SharedPreferences sppp = getSharedPreferences("Login_Details", MODE_PRIVATE);
		// Empty when no login was stored; that empty id then goes into the request paths as an
		// empty segment.
		userid= sppp.getString("UserID", "");
		
		// getExtras() must be non-null, so the launching intent has to carry extras. Only the
		// message has a default, so the equals checks below cannot hit null; the other three
		// values may be null.
		receivedMessage=getIntent().getExtras().getString("userMessage","");
		senderid=getIntent().getExtras().getString("userid");
		msgid=getIntent().getExtras().getString("msgid");	
		sendername=getIntent().getExtras().getString("sendername");	
		
		
		 delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Set before the request starts, so leaving the app afterwards does not trigger
				// the offline report.
				userleavehint=1;
				
                                if (isConnected()) {
                                	// Anything thrown in this block is caught and dropped, so the
                                	// request below starts whatever the block's outcome.
                                	try {
        
                                        locationManager = (LocationManager) getApplicationContext().
                                                        getSystemService(Context.LOCATION_SERVICE);

                                        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                        
                                        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0,0, (LocationListener) getApplicationContext() );

                                        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                        mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                                        if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
                                                System.out.println("Connected....");
                                        }
                                        } catch (Exception e) {

                                        }
                                	
                                	// Delete runs only ViewRequest for msgid; whether the screen
                                	// moves on to Notification_display depends on the status it
                                	// returns.
                                	new ViewRequest().execute();
                                	 
                                } 
                                else {
                                        // No request is made offline; the toast is the only
                                        // feedback.
                                        Toast.makeText(getApplicationContext(), "No Internet Connection",
                                                        Toast.LENGTH_LONG).show();
                                        System.out
                                                        .println("No Internet Connection");
                                        System.out.println("pending cancelled....");
                                }
			}
		});
		
		
		// Messages consisting of a single escape code are shown as the original character
		if(receivedMessage.equals("&#35;"))
		{
			// Only exact matches are decoded, so "&#35;" is shown as "   #" while "a&#35;" is
			// shown unchanged; every branch adds the three leading spaces.
			shownMessage=receivedMessage.replace("&#35;", "#");
			received_mesg.setText("   "+shownMessage);
		}
		
		else if(receivedMessage.equals("&#47;"))
		{
			shownMessage=receivedMessage.replace("&#47;", "/");
			received_mesg.setText("   "+shownMessage);
		}		
		else if(receivedMessage.equals("&#47;"))
		{
			shownMessage=receivedMessage.replace("&#47;", "\\");
			received_mesg.setText("   "+shownMessage);
		}	
		else if(receivedMessage.equals("&#37;"))
		{
			shownMessage=receivedMessage.replace("&#37;", "%");
			received_mesg.setText("   "+shownMessage);
		}	
		else if(receivedMessage.equals("&#92;"))
		{
			shownMessage=receivedMessage.replace("&#92;", "\"");
			received_mesg.setText("   "+shownMessage);
		}	
		else if(receivedMessage.equals("&#63;"))
		{
			shownMessage=receivedMessage.replace("&#63;", "?");
			received_mesg.setText("   "+shownMessage);
		}	
		else if(receivedMessage.equals("&#39;"))
		{
			shownMessage=receivedMessage.replace("&#39;", "'");
			received_mesg.setText("   "+shownMessage);
		}	
		else if(receivedMessage.equals("&#39;"))
		{
			shownMessage=receivedMessage.replace("&#39;", "|");
			received_mesg.setText("   "+shownMessage);
		}	
		else if(receivedMessage.equals("&#124;"))
		{
			shownMessage=receivedMessage.replace("&#124;", "|");
			received_mesg.setText("   "+shownMessage);
		}	
		else if(receivedMessage.equals("&#124;"))
		{
			shownMessage=receivedMessage.replace("&#124;", "]");
			received_mesg.setText("   "+shownMessage);
		}	
		else
		{
			received_mesg.setText("   "+ receivedMessage);
		}
		
		sendername_tv.setText(sendername);
		
		
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				userleavehint=2;
				
				// Read on each click, so the checks use the text as it is at the moment of
				// sending.
				sendmessage=send_mesg.getEditableText().toString();
				
				// The allowed length is 1 to 90 UTF-16 chars; an empty field or 91 chars shows a
				// toast and nothing is sent.
				if(sendmessage.length()==0)
				{
					Toast.makeText(getApplicationContext(), "Please Enter Message...", Toast.LENGTH_LONG).show();
				}
				else if(sendmessage.length()>90){
					Toast.makeText(getApplicationContext(), "Maximum Message Length 90 Characters Only...", Toast.LENGTH_LONG).show();
				}	
				else if(sendmessage.length()<=90)
				{
					// A message that is a single special character is sent as an escape code
					if(sendmessage.equals("#"))
					{
						// The match is on the whole message only: "#" becomes "&#35;", but "a#"
						// fails every test and is sent as typed by the final branch.
						escapedMessage=sendmessage.replace("#", "&#35;");
						}
					else if(sendmessage.equals("/"))
					{
						escapedMessage=sendmessage.replace("/", "&#47;");
						}
					else if(sendmessage.equals("\\"))
					{
						escapedMessage=sendmessage.replace("\\", "&#47;");
						}
					else if(sendmessage.equals("%"))
					{
						escapedMessage=sendmessage.replace("%", "&#37;");
						}
					else if(sendmessage.equals("\""))
					{
						escapedMessage=sendmessage.replace("\"", "&#92;");
						}
					else if(sendmessage.equals("?"))
					{
						escapedMessage=sendmessage.replace("?", "&#63;");
						}
					else if(sendmessage.equals("'"))
					{
						escapedMessage=sendmessage.replace("'", "&#39;");
						}
					else if(sendmessage.equals("|"))
					{
						escapedMessage=sendmessage.replace("|", "&#124;");
						}
					else if(sendmessage.equals("["))
					{
						escapedMessage=sendmessage.replace("[", "&#124;");
						}
					else if(sendmessage.equals("]"))
					{
						escapedMessage=sendmessage.replace("]", "&#124;");
						}
					else 
					{
						escapedMessage=sendmessage;
					}
					
					// The result is left in the escapedMessage field, which Sending_Request reads
					// on its worker thread.
					if (isConnected()) {
						try {
		
		                                locationManager = (LocationManager) getApplicationContext().
		                                                getSystemService(Context.LOCATION_SERVICE);

		                                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		                                
		                                locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0,0, (LocationListener) getApplicationContext() );

		                                wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		                                mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		                                if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
		                                        System.out.println("Connected....");
		                                }
		                                } catch (Exception e) {

		                                }
		                                
							// The progress dialog, the request and the follow-up ViewRequest all
							// come from this one task.
							new Sending_Request().execute();
						} else {
						        Toast.makeText(getApplicationContext(), "No Internet Connection",
						                        Toast.LENGTH_LONG).show();
						        System.out
						                        .println("No Internet Connection");
						        System.out.println("pending cancelled....");
						}
				}
			}
		});
	}
	
	
	
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		
	    // 0 means no button started this exit, so leaving with Home or a similar action reports
	    // the user offline; the delete, send and back clicks set a non-zero value first.
	    if(userleavehint==0)
	    {
	    	
	    	if (isConnected()) {
	        	try {

                        locationManager = (LocationManager) getApplicationContext().
                                        getSystemService(Context.LOCATION_SERVICE);

                        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        
                        locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0,0, (LocationListener) getApplicationContext() );

                        wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                        if (wifiInfo.isConnected() || mobileInfo.isConnected()) {
                                System.out.println("Connected....");
                        }
                        } catch (Exception e) {
                                
                        }
	        	// Runs only with an active connection; otherwise the exit is only logged and no
	        	// offline status is sent.
	        	new OfflineStatusTask().execute();  
	        } 
	        else {
	                System.out.println("No Internet Connection");
	                System.out.println("pending cancelled....");
	        }
	    } 
	    else if (userleavehint!=1 && userleavehint!=2) {

	    	
	    }
		
	}
	
	/**
	 * Returns false when there is no active network at all, such as in airplane mode, as well as
	 * when the active one is not connected.
	 */
	private boolean isConnected() {

        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        return networkInfo != null && networkInfo.isConnected();
}
	
	
	
	/**
	 * Reports the user offline to the backend, then clears the stored tracking status strings.
	 */
	class OfflineStatusTask extends AsyncTask<Void, Void, Void> 
	{
	String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	

		@Override
		protected Void doInBackground(Void... params) {
		try{
		
			
			ConnectionManager mConnectionManager = new ConnectionManager();
			// The path carries the user id followed by a 0 segment.
			String loginurl ="http://backend.example/mobileapp/onlinestatus/"+ userid+"/0";
			String mLoginResponse = mConnectionManager.setUpHttpGet(loginurl);
			Log.v("TAG", mLoginResponse);
			if(mLoginResponse != null){
					try 
					{
						completejsonobject = new JSONObject(mLoginResponse);
						loginjsonobject=completejsonobject.getJSONArray("truck");
						// Only the last element's status is kept after the loop, and here it is
						// used only for logging.
						for (int k = 0; k < loginjsonobject.length(); k++) 
                        {
							status= loginjsonobject.getJSONObject(k).getString("status");
							 System.out.println("status...."+status);
							 Log.d("Status","status...."+status);
						}
					
					 
						 
					} catch (JSONException  e) {
						e.printStackTrace();
						Log.v("TAG", "EXception===="+e.toString());
					}
					}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;	
	}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
				try 
				{
					// If no response was ever parsed, the field is still null, so the
					// NullPointerException falls to the last catch and shows the failure toast. If
					// another task left a response with no "truck" key, the JSONException catch
					// only prints it and the preferences stay unchanged.
					loginjsonobject=completejsonobject.getJSONArray("truck");
					for (int k = 0; k < loginjsonobject.length(); k++) 
                    {
						 try {
							status= loginjsonobject.getJSONObject(k).getString("status");
							 
		                        System.out.println("________________created userId"+status);		                        
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
					
					// Clears "Status" in two preference files whose names differ by one letter;
					// commit writes synchronously, here on the UI thread.
					SharedPreferences sppp = getSharedPreferences("Track_statuss", MODE_PRIVATE);
					SharedPreferences.Editor e = sppp.edit();
					e.putString("Status", "");
		            e.commit();
					 
		            SharedPreferences spp = getSharedPreferences("Track_status", MODE_PRIVATE);
					SharedPreferences.Editor ed = spp.edit();
					ed.putString("Status", "");
		            ed.commit();
					
				} 
				catch (JSONException e1) {
					e1.printStackTrace();
				}
				catch (Exception e) {
					e.printStackTrace();
				
					Toast.makeText(Text_Message.this, "Network  Connection Failed...", Toast.LENGTH_LONG).show();
				}
			
			
					
		
	}	
}

	

	/**
	 * Sends the reply to senderid and, when the returned status is "request sent", follows up with
	 * ViewRequest.
	 */
	class Sending_Request extends AsyncTask<Void, Void, Void> 
	{
	String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown on the UI thread before the request starts. The field is shared with
			// ViewRequest, which replaces it with its own dialog.
			mProgressDialog = new ProgressDialog(Text_Message.this);
                        // Set progressdialog message
                        mProgressDialog.setMessage("please wait...");
                        // Show progressdialog
                        mProgressDialog.show();
		}
	

		@Override
		protected Void doInBackground(Void... params) {
		try{
		
			
			ConnectionManager mConnectionManager = new ConnectionManager();
			String mLoginResponse = null;
			
			try {
				// URLEncoder turns spaces into "+", so they are rewritten as %20: "hi there" goes
				// out as "hi%20there", while a typed "+" was already encoded as "%2B" and is left
				// alone.
				String loginurl = "http://backend.example/mobileapp/sendrequest/"+userid+"/"+senderid+"/" +URLEncoder.encode(escapedMessage,"UTF-8").replace("+", "%20");
				mLoginResponse = mConnectionManager.setUpHttpGet(loginurl);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} 
			Log.v("TAG", mLoginResponse);
			if(mLoginResponse != null){
					try 
					{
						completejsonobject = new JSONObject(mLoginResponse);
						loginjsonobject=completejsonobject.getJSONArray("req");
						for (int k = 0; k < loginjsonobject.length(); k++) 
                        {
							// The last element decides: for statuses "x" then "request sent", the
							// reply counts as sent.
							status= loginjsonobject.getJSONObject(k).getString("status");
							 System.out.println("status...."+status);
							 Log.d("Status","status...."+status);
						}
					
					 
						 
					} catch (JSONException  e) {
						e.printStackTrace();
						Log.v("TAG", "EXception===="+e.toString());
					}
					}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return null;	
	}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			
				try 
				{
					// status is null when nothing parsed, so equalsIgnoreCase throws and the catch
					// below shows the network failure toast.
					if(status.equalsIgnoreCase("request sent"))
					{
						
						Toast.makeText(Text_Message.this, "Request Sent...", Toast.LENGTH_LONG).show();
						
						  // Started only after this task's dialog was dismissed above, so the two
						  // dialogs do not show together.
						  new ViewRequest().execute();
					}
					else
					{
						Toast.makeText(Text_Message.this, "Request Not Sent...", Toast.LENGTH_LONG).show();
					}	
				} 
				catch (Exception e) {
					Toast.makeText(Text_Message.this, "Network Connecction Failed...", Toast.LENGTH_LONG).show();
				}
					
		
	}	
}
	
	
	
	
	/**
	 * Fetches the record for msgid and, when its status is "1", clears the reply box and opens
	 * Notification_display.
	 */
	class ViewRequest extends AsyncTask<Void, Void, Void> 
	{
		String status;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(Text_Message.this);
            // Set progressdialog message
            mProgressDialog.setMessage("please wait...");
            // Show progressdialog
            mProgressDialog.show();
		}
	
	
		@Override
		protected Void doInBackground(Void... params) {
			ConnectionManager mConnectionManager = new ConnectionManager();
			String loginurl ="http://backend.example/mobileapp/viewreq/"+ msgid;
			String mLoginResponse = mConnectionManager.setUpHttpGet(loginurl);
			// String.valueOf logs a null response as "null" instead of passing null to the logger.
			Log.v("TAG", String.valueOf(mLoginResponse));
			if(mLoginResponse != null){
					try 
					{
						completejsonobject = new JSONObject(mLoginResponse);
						// Here req is read as a single object, unlike the array that
						// Sending_Request reads under the same key.
						JSONObject json=completejsonobject.getJSONObject("req");
						id=json.getString("id");
	                    sid=json.getString("sid");
	                    rid=json.getString("rid");
	                    message=json.getString("message");
	                    status1=json.getString("status");

					 
						 
					} catch (JSONException  e) {
						e.printStackTrace();
						Log.v("TAG", "EXception===="+e.toString());
					}
					}
			
		return null;	
	}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			
				// The constant comes first, so a null status1 simply takes the else branch.
				if("1".equalsIgnoreCase(status1))
				{
					System.out.println("Message Deleted...");
					send_mesg.setText("");
					
					Intent i=new Intent(Text_Message.this, Notification_display.class);
					startActivity(i);

				}
				else
				{
					System.out.println("Message Not Deleted...");
				}
					
		
	}	
}
}
