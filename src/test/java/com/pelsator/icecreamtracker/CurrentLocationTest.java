/*
 * Drives the Current_location screen in Robolectric against the backend that Host starts. Before
 * each test, setUp registers a driver, saves a logged-in session in the Login_Details preferences,
 * grants coarse location, and fakes a network fix plus a geocoded address. The tests then check
 * the map marker, tracking on and off through the alarm and Sample_service, message notifications
 * polled by timerTask, the stop broadcast, logout by button and back dialog, and the GPS-off path.
 * Host.waitFor drains the main looper while backend calls finish.
 */
package com.pelsator.icecreamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * Every geocoder lookup answers from Host.AddressGeocoder.addresses, which setUp fills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.AddressGeocoder.class)
public class CurrentLocationTest {
	private Backend backend;
	/**
	 * Backend record of the registered driver; tests read its online flag and uploaded positions
	 * to see what the screen sent.
	 */
	private Backend.User driver;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend = Host.startBackend();
		// utype 2 is the account type these tests use for drivers; customers use 1.
		Host.register(backend, "dan@trucks.com", "Dan", 2);
		driver = backend.user("dan@trucks.com");
		// Must follow the user lookup, because logIn stores driver.id as UserID.
		logIn();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// GPS is on here; providerOffAndNoLeaveTheDriverWhereHeIs turns it off to reach the
		// not-enabled dialog.
		providers(true);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(17.4401);
		fix.setLongitude(78.4682);
		fix.setTime(System.currentTimeMillis());
		// This last known network fix, 17.4401/78.4682, is the position expected on the marker and
		// in uploads.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Road 1");
		address.setAddressLine(1, "Hyderabad");
		// The list is static and outlives each test, so it is cleared before the one address goes
		// in; the marker title expects its second line.
		Host.AddressGeocoder.addresses.clear();
		Host.AddressGeocoder.addresses.add(address);
	}

	/**
	 * value "1" and a UserID are what the screens treat as a live session;
	 * logoutRecordsOfflineAndOpensLogin calls this again after a logout clears them.
	 */
	private void logIn() {
		app.getSharedPreferences("Login_Details", 0).edit().putString("Username", "dan@trucks.com")
				.putString("Password", "secret").putString("value", "1")
				.putString("UserID", String.valueOf(driver.id)).commit();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Only GPS follows the argument; location services and the network provider stay on, so a
	 * network fix remains even when enabled is false.
	 */
	private void providers(boolean enabled) {
		shadowOf(locationManager()).setLocationEnabled(true);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	private Current_location open() throws InterruptedException {
		Current_location screen = Robolectric.buildActivity(Current_location.class).setup().get();
		// The condition never holds, so this just idles the main looper for about 200 ms while the
		// screen's startup work settles.
		Host.waitFor(() -> false, 200);
		return screen;
	}

	private TextView track(Current_location screen) {
		// The view with id logout is the tracking toggle whose text flips between Track On and
		// Track Off.
		return (TextView) screen.findViewById(R.id.logout);
	}

	@Test
	public void mapShowsTheFixWithItsAddress() throws Exception {
		Current_location screen = open();
		SupportMapFragment map = (SupportMapFragment) screen.getSupportFragmentManager()
				.findFragmentById(R.id.googleMap);
		// get(0) relies on the fix's marker being the first one added.
		MarkerOptions marker = map.getMap().getMarkers().get(0);
		assertEquals(17.4401, marker.getPosition().latitude, 1e-9);
		assertEquals(78.4682, marker.getPosition().longitude, 1e-9);
		assertEquals("Hyderabad", marker.getTitle());
		assertEquals(R.drawable.ice_cream3, marker.getIcon().resourceId);
		assertEquals(17.4401, map.getMap().getCamera().target.latitude, 1e-9);
		assertEquals(15, map.getMap().getCamera().zoom, 0);
	}

	@Test
	public void trackOnUploadsThePositionAndTrackOffStops() throws Exception {
		Current_location screen = open();
		assertEquals("Track On", track(screen).getText().toString());
		// Tracking on must both schedule an alarm and mark the driver online; both are polled
		// because they complete after the click returns.
		track(screen).performClick();
		assertEquals("Track Off", track(screen).getText().toString());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadowAlarms = shadowOf(alarms);
		assertTrue(Host.waitFor(() -> shadowAlarms.peekNextScheduledAlarm() != null, 5000));
		assertTrue(driver.online);

		// Firing the alarm only records a service start, so the service is created and given one
		// start command by hand.
		PendingIntent alarm = shadowAlarms.getNextScheduledAlarm().operation;
		alarm.send();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(Sample_service.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(Sample_service.class, service).create().startCommand(0, 1);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(Host.waitFor(() -> driver.positions.size() == 1, 5000));
		// The upload is latitude/longitude/date, for example 17.4401/78.4682/ followed by today as
		// yyyy-MM-dd.
		assertEquals("17.4401/78.4682/" + today, driver.positions.get(0));

		track(screen).performClick();
		assertEquals("Track On", track(screen).getText().toString());
		assertTrue(Host.waitFor(() -> !driver.online, 5000));
		// Tracking off must cancel the very PendingIntent that was scheduled.
		assertTrue(shadowOf(alarm).isCanceled());
	}

	@Test
	public void trackingStartsAgainWhenThePausedScreenResumes() throws Exception {
		ActivityController<Current_location> controller = Robolectric.buildActivity(Current_location.class).setup();
		track(controller.get()).performClick();
		ShadowAlarmManager shadowAlarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertTrue(Host.waitFor(() -> shadowAlarms.peekNextScheduledAlarm() != null, 5000));
		// Pausing cancels the scheduled alarm even while tracking is on.
		controller.pause();
		assertTrue(shadowOf(shadowAlarms.peekNextScheduledAlarm().operation).isCanceled());
		controller.resume();
		// The next alarm is re-read on every poll, so this passes once resume schedules an alarm
		// that is not canceled.
		assertTrue(Host.waitFor(() -> !shadowOf(shadowAlarms.peekNextScheduledAlarm().operation).isCanceled(), 5000));
		assertEquals("Track Off", track(controller.get()).getText().toString());
	}

	@Test
	public void newMessagePostsTheNotification() throws Exception {
		Current_location screen = open();
		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// One message poll runs directly; with nothing waiting, no notification is posted.
		screen.timerTask.run();
		Host.waitFor(() -> false, 1000);
		assertEquals(0, shadowOf(notifications).size());

		// A new customer messages the driver straight through the backend, with the text
		// percent-encoded in the path.
		int customer = Host.register(backend, "cat@home.com", "Cat", 1);
		new ConnectionManager().setUpHttpGet("http://tracker.example/mobileapp/sendrequest/"
				+ customer + "/" + driver.id + "/Where%20are%20you");
		screen.timerTask.run();
		assertTrue(Host.waitFor(() -> shadowOf(notifications).size() == 1, 5000));
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("New Message From Ice Cream Tracker",
				shadowOf(notification).getContentTitle().toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Notification_display.class.getName(), opens.getComponent().getClassName());

		// A poll that finds the same message again must not post a second notification.
		screen.timerTask.run();
		Host.waitFor(() -> false, 1000);
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void stopServiceBroadcastCancelsTheNotificationOnlyForItsKey() throws Exception {
		Current_location screen = open();
		NotificationManager notifications = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		screen.displayNotificationOne();
		Intent stop = new Intent(Current_location.ACTION);
		// A key other than RQS_STOP_SERVICE is ignored, so the notification stays.
		app.sendBroadcast(stop.putExtra(Current_location.STOP_SERVICE_BROADCAST_KEY, 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(notifications).size());

		app.sendBroadcast(stop.putExtra(Current_location.STOP_SERVICE_BROADCAST_KEY,
				Current_location.RQS_STOP_SERVICE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void logoutRecordsOfflineAndOpensLogin() throws Exception {
		Current_location screen = open();
		// Set by hand so that assertLoggedOut proves logout cleared it.
		driver.online = true;
		screen.findViewById(R.id.logout1).performClick();
		assertLoggedOut();

		logIn();
		screen = open();
		driver.online = true;
		// Back opens a confirmation dialog, and its positive button logs out the same way the
		// button does.
		screen.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertLoggedOut();
	}

	@Test
	public void logoutWhoseCallFailsToastsInsteadOfCrashing() throws Exception {
		Current_location screen = open();
		// The test expects UserID 999, which matches no registered user, to make the logout call
		// fail.
		app.getSharedPreferences("Login_Details", 0).edit().putString("UserID", "999").commit();
		screen.findViewById(R.id.logout1).performClick();
		assertTrue(Host.waitFor(() -> "Connection Failed...".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	private void assertLoggedOut() throws InterruptedException {
		assertEquals(Login.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
		SharedPreferences prefs = app.getSharedPreferences("Login_Details", 0);
		// Polled because the preference is written after the next activity has started.
		assertTrue(Host.waitFor(() -> "0".equals(prefs.getString("value", null)), 5000));
		assertEquals("", prefs.getString("Username", null));
		assertEquals("", prefs.getString("Password", null));
		assertFalse(driver.online);
	}

	@Test
	public void providerOffAndNoLeaveTheDriverWhereHeIs() throws Exception {
		// With GPS off, opening shows the not-enabled dialog; declining it toasts and starts
		// Current_location again.
		providers(false);
		Current_location screen = open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.gps_network_not_enabled),
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> false, 100);
		assertEquals("Unable to get the Location...", ShadowToast.getTextOfLatestToast());
		assertEquals(Current_location.class.getName(),
				Host.nextStarted(1000).getComponent().getClassName());

		// Tracking cannot start without a location, so the toggle stays on Track On and the driver
		// stays offline.
		track(screen).performClick();
		assertEquals("Unable to get the location...", ShadowToast.getTextOfLatestToast());
		assertEquals("Track On", track(screen).getText().toString());
		assertFalse(driver.online);

		// Declining the back dialog closes it, starts nothing and keeps the session value away
		// from "0".
		screen.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> false, 100);
		assertFalse(dialog.isShowing());
		assertNull(Host.nextStarted(500));
		assertNotEquals("0", app.getSharedPreferences("Login_Details", 0).getString("value", null));
	}
}
