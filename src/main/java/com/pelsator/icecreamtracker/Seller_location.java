/*
 * Builds a map screen around a fixed reference point. onCreate hides the title, checks Play
 * services, styles the header and wires the bell to a popup list, then calls Location_updates.
 * Location_updates copies the device's last network fix into clat/clong, registers this activity
 * for location updates, places a marker and the camera on the reference point, and measures the
 * fix's distance to it with CalculationByDistance. A result under 50 calls Display_dialog, which
 * shows an alert and plays a sound. The popup's adapter fills 20 placeholder rows, and onDestroy
 * unregisters the location listener.
 */
package com.pelsator.icecreamtracker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Map screen that centres on a fixed point, shows a marker there, and alerts when the device's
 * last network fix is under 50 units of CalculationByDistance from that point.
 */
public class Seller_location extends FragmentActivity implements
		LocationListener {
	static HashMap<String, String> recorArray = null;
	Geocoder geocoder;
	String adress;
	MarkerOptions marker;
	GoogleMap googleMap;
	/**
	 * pointLatitude/pointLongitude are the fixed reference point used for the geocoder lookup,
	 * the marker, the camera and the distance check.
	 */
	double clat, clong, lati001, pointLatitude = 17.442112, pointLongitude = 78.4659588, longi001;
	String userid_login, comment, comment1;
	double dist3;
	TextView oldreviews, Noimage, Distnce, bussiness_name, state1, city1,
			address, phone, email, web, review, photos, noimage, num1, num,
			avg, title, ratingbtn1, linee, noreview_textview, reviewss;
	LinearLayout noreviews, noreviews1;
	String username, rating, rating1, fromclass, busines_id, user_id,
			rating_count, img_url, status, imagepath;
	JSONArray Pivotarray, reviews;
	String username1, firstname;
	String[] categories = { "Select Category", "Dispensaries",
			"Doctors", "Caregivers", "Delivery Service", "Services", "Strains",
			"Cultivation", "Head Shops" };
	String categoryResponse = null;
	Button back, favourate, facebook, pintarest, twitter, gplus, btnStart,
			btnSubmit;
	EditText editTextMessage, editTextPhone;
	RatingBar rate;
	RelativeLayout bell;
	ConnectivityManager connectivityManager;
	NetworkInfo wifiInfo, mobileInfo;
	float rating_float;
	Dialog popupDialog, dialog123;
	private ProgressDialog pDialog;
	ProgressDialog mProgressDialog2;
	JSONArray mCategoryArray;
	String subcategory, bname, from;
	Gallery gallery;
	String fri, id1, rating11, mon, tues, wed, thurs, sat, sun;
	String hoursofoparetion, idd, lat, lng, lati01, longi01, mail, message,
			phne, phoneNumber, revieew, website;
	int loader;
	String state, city, country, fullAddress, id, distance;
	/**
	 * Used wherever the popup and alert dialogs need a Context, so that anonymous listeners do not
	 * have to write Seller_location.this.
	 */
	Context context = this;
	ListView items, tracker_list;
	String pointDistance;
	LocationManager locationManager;
	RoundImage roundedImage;
	String categoriesUrl;
	MediaPlayer mpButtonClick;
	private int mapType = 1;
	ArrayList<String> photoslist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** Requesting to turn the title OFF */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// When Play services is missing, isGooglePlayServicesAvailable has already shown its error
		// dialog, and finish() then closes this screen.
		if (!isGooglePlayServicesAvailable()) {
			finish();
		}
		setContentView(R.layout.seller_location);
		bell = (RelativeLayout) findViewById(R.id.bell);
		title = (TextView) findViewById(R.id.title);
		num = (TextView) findViewById(R.id.num);
		num1 = (TextView) findViewById(R.id.num1);
		// One typeface is loaded from assets and shared by the title and both counters.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ERASDEMI.TTF");
		title.setTypeface(tf);
		num.setTypeface(tf);
		num1.setTypeface(tf);
		bell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is offset from the bell's own bounds: for a bell with left 600, width
				// 40, top 10 and height 30, x = 600 - 80 = 520 and y = 10 + 60 = 70.
				showDialog(this, v.getLeft() - v.getWidth() * 2,
						v.getTop() + v.getHeight() * 2);
			}

			private void showDialog(View.OnClickListener onClickListener, int x,
					int y) {
				// A new dialog is built on each tap and kept in popupDialog. The transparent
				// window background means only the popup layout itself is drawn.
				popupDialog = new Dialog(context);
				popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				popupDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				popupDialog.setContentView(R.layout.popup);
				ListView category = (ListView) popupDialog.findViewById(R.id.list);
				category.setAdapter(new NearbyTrucksAdapter());
				popupDialog.setCanceledOnTouchOutside(true);

				// With Gravity.RIGHT, wmlp.x is an offset from the right edge of the screen, not
				// from the left.
				WindowManager.LayoutParams wmlp = popupDialog.getWindow()
						.getAttributes();
				wmlp.gravity = Gravity.RIGHT;
				wmlp.x = x; // x position
				wmlp.y = y; // y position
				popupDialog.show();
			}
		});
		Location_updates();
	}

	void Location_updates() {
		System.out.println("location updates....");
		locationManager = (LocationManager) getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider's cached fix is read here, and no new fix is requested. The
		// distance check further down relies on clat/clong being set at this point.
		Location lastLocation = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// without a fix clat/clong stay (0, 0), for which there is no distance and so no alert
		if (lastLocation != null) {
			clat = lastLocation.getLatitude();
			clong = lastLocation.getLongitude();
		}

		pointLatitude = 17.442112;
		pointLongitude = 78.4659588;

		// Map setup, the marker and the distance alert all run only when Play services reports
		// SUCCESS.
		int servicesStatus = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (servicesStatus == ConnectionResult.SUCCESS) {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// Use the LocationManager class to obtain location updates
			LocationManager locMgr = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);

			Criteria cr = new Criteria();
			// Passing true limits the choice to enabled providers, so the result is null when none
			// is enabled; that is why the null check follows.
			String provider = locMgr.getBestProvider(cr, true);
			int MIN_TIME = 1000;
			// Android takes minTime in milliseconds and minDistance in metres, so an update needs
			// at least 1 s and 100 m between fixes.
			int MIN_DISTANCE = 100;
			if (provider != null)
				locMgr.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE,
						this);

			SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.googleMap);
			googleMap = supportMapFragment.getMap();
			googleMap.setMyLocationEnabled(true);

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			Criteria criteria = new Criteria();

			String bestProvider = locationManager.getBestProvider(criteria,
					true);

			// onLocationChanged is empty, so passing this fix to it leaves clat/clong as they were
			// set from the network fix.
			Location location = locationManager
					.getLastKnownLocation(bestProvider);

			if (location != null) {
				onLocationChanged(location);
			}
			if (bestProvider != null)
				locationManager.requestLocationUpdates(bestProvider, 20000, 0, this);
			String city = null;
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			try {
				// Reverse-geocodes the reference point, not the device, and asks for at most one
				// result.
				List<Address> addressList = geocoder
						.getFromLocation(pointLatitude, pointLongitude, 1);

				if (addressList != null && addressList.size() > 0) {
					// The second address line of the first result becomes the marker title.
					city = addressList.get(0).getAddressLine(1);
					marker = new MarkerOptions().position(
							new LatLng(pointLatitude, pointLongitude)).title(city);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// no address (offline, or no geocoder): the marker has no title
			if (marker == null) {
				marker = new MarkerOptions().position(new LatLng(pointLatitude, pointLongitude));
			}
			marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher));
			googleMap.addMarker(marker);
			// Zoom level 15 centres the camera on the reference point, so the marker is in view.
			CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(
					pointLatitude, pointLongitude), 15);
			googleMap.animateCamera(cu);

			LatLng hyd = new LatLng(pointLatitude, pointLongitude);

			// "K" asks for kilometres. An empty result means there was no device fix, and the
			// isEmpty test below then skips the alert.
			pointDistance = CalculationByDistance(hyd, "K");
			System.out.println("distance.." + pointDistance);
			
			// The threshold compares against the value returned by CalculationByDistance, so its
			// unit is that method's unit.
			if(!pointDistance.isEmpty() && Double.parseDouble(pointDistance) < 50)
			{
				System.out.println("yes it below");
				Display_dialog();
			}

		}
	}
	/**
	 * Shows a non-cancelable alert with two buttons. VIEW shows a toast and OK dismisses the
	 * alert, and the notification sound plays alongside.
	 */
	private void Display_dialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("Ice Cream Tracker");
		alertDialogBuilder
				.setMessage("You have 20 near by ice cream trucks")
				.setCancelable(false)
				.setPositiveButton("VIEW", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
                            Toast.makeText(getApplicationContext(), "Need to implement", Toast.LENGTH_LONG).show();
					}
				})

				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();

					}
				});

		// create an alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		// A new MediaPlayer is created for each alert and releases itself once playback completes.
		mpButtonClick = MediaPlayer.create(this, R.raw.notification);
		mpButtonClick.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mpButtonClick.start();
		
	}
	/**
	 * Returns the great-circle distance between the device fix (clat, clong) and hyd, formatted as
	 * text, or "" when no fix has been read. The spherical law of cosines gives the arc in
	 * degrees, which is then converted to miles and then to the requested unit.
	 */
	private String CalculationByDistance(LatLng hyd, String unit) {

		String output = "";
		// A fix at exactly (0, 0) counts as no fix, so the output stays "".
		if ((clat == 0 && clong == 0) == false) {
			double theta = clong - hyd.longitude;
			dist3 = Math.sin(deg2rad(clat)) * Math.sin(deg2rad(hyd.latitude))
					+ Math.cos(deg2rad(clat)) * Math.cos(deg2rad(hyd.latitude))
					* Math.cos(deg2rad(theta));
			dist3 = Math.acos(dist3);
			dist3 = rad2deg(dist3);
			// One degree of arc is 60 nautical miles, and 1.1515 converts those to statute miles.
			// For a 1° arc, 60 × 1.1515 = 69.09 miles, which "K" turns into 69.09 × 1.609344 ≈
			// 111.19 km.
			dist3 = dist3 * 60 * 1.1515;

			// Only "K" (kilometres) and "N" rescale the value; any other unit code leaves the
			// statute-mile figure unchanged.
			if ("K".equals(unit))
				dist3 = dist3 * 1.609344;
			else if (unit == "N")
				dist3 = dist3 * 0.8684;

			System.out.println("distance....." + dist3);
			// Locale.US forces a '.' separator, so Double.parseDouble in Location_updates can read
			// the text. "#.##" keeps at most two decimals: 3.14159 becomes "3.14" and 2.0 becomes
			// "2".
			DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
			output = df.format(dist3);

		}
		return output;
	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	/**
	 * Both update registrations deliver fixes here, and nothing is stored, so clat/clong are not
	 * refreshed after Location_updates.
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

	@SuppressWarnings("deprecation")
	private boolean isGooglePlayServicesAvailable() {
		boolean check = false;
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			check = true;
		} else {
			GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
		}
		return check;
	}

	/*********************Truck Details **************/
	class TruckDetailsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is fixed at 20 whatever data exists. Rows carry no item, with getItem
			// null and getItemId 0 for each position.
			return 20;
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
			View mView = getLayoutInflater()
					.inflate(R.layout.truck_details, null);

			RelativeLayout mLinearLayout = (RelativeLayout) mView
					.findViewById(R.id.parent);
			TextView name = (TextView) mView.findViewById(R.id.b_name);
			TextView distance = (TextView) mView.findViewById(R.id.address);
			TextView time = (TextView) mView.findViewById(R.id.city);

			ImageView view = (ImageView) mView.findViewById(R.id.image1);

			
			// The typeface is loaded from assets again for every row built.
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"fonts/ERASDEMI.TTF");
			name.setTypeface(tf);
			distance.setTypeface(tf);
			time.setTypeface(tf);
			
			// Even positions get the first shade and odd positions the second, so row 0 is #eafcff
			// and row 1 is #defaff.
			if (position % 2 == 0) {
				mLinearLayout.setBackgroundColor(Color.parseColor("#eafcff"));
			} else {
				mLinearLayout.setBackgroundColor(Color.parseColor("#defaff"));
			}
			return mView;
		}
	}

	/**
	 * Backs the bell popup's list with 20 identical rows. Each row shows the same rounded
	 * ice_cream_boy image on alternating background shades, with no per-row data.
	 */
	class NearbyTrucksAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 20;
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
			View mView = getLayoutInflater().inflate(R.layout.custom_list, null);

			RelativeLayout mLinearLayout = (RelativeLayout) mView
					.findViewById(R.id.rl);
			TextView name = (TextView) mView.findViewById(R.id.name);
			TextView distance = (TextView) mView.findViewById(R.id.distance);
			TextView time = (TextView) mView.findViewById(R.id.time);

			ImageView img = (ImageView) mView.findViewById(R.id.img);

			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ERASDEMI.TTF");
			name.setTypeface(tf);
			distance.setTypeface(tf);
			time.setTypeface(tf);
			
			// The bitmap is decoded again for every row. roundedImage is overwritten each time, so
			// it holds the drawable of the last row built.
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.ice_cream_boy);

			roundedImage = new RoundImage(bm);
			img.setImageDrawable(roundedImage);
			if (position % 2 == 0) {
				mLinearLayout.setBackgroundColor(Color.parseColor("#eafcff"));
			} else {
				mLinearLayout.setBackgroundColor(Color.parseColor("#defaff"));
			}
			return mView;
		}

	}

}
