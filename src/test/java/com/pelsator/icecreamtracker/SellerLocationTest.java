package com.pelsator.icecreamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.AddressGeocoder.class)
public class SellerLocationTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Road 1");
		address.setAddressLine(1, "Ameerpet");
		Host.AddressGeocoder.addresses.clear();
		Host.AddressGeocoder.addresses.add(address);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ app.getPackageName() + "/" + R.raw.notification), new ShadowMediaPlayer.MediaInfo(400, 0));
	}

	private void fixAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	private Seller_location openAt(double latitude, double longitude) throws InterruptedException {
		fixAt(latitude, longitude);
		Seller_location screen = Robolectric.buildActivity(Seller_location.class).setup().get();
		Host.waitFor(() -> false, 100);
		return screen;
	}

	@Test
	public void nearFixShowsTheMapTheAlertAndTheBellList() throws Exception {
		Seller_location screen = openAt(17.4400, 78.4600);
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager()
				.findFragmentById(R.id.googleMap)).getMap();
		MarkerOptions marker = map.getMarkers().get(0);
		assertEquals(17.442112, marker.getPosition().latitude, 1e-9);
		assertEquals(78.4659588, marker.getPosition().longitude, 1e-9);
		assertEquals("Ameerpet", marker.getTitle());
		assertEquals(R.drawable.ic_launcher, marker.getIcon().resourceId);
		assertEquals(17.442112, map.getCamera().target.latitude, 1e-9);
		assertEquals(15, map.getCamera().zoom, 0);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have 20 near by ice cream trucks", shadowOf(alert).getMessage().toString());
		assertTrue(screen.mpButtonClick.isPlaying());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> false, 100);
		assertEquals("Need to implement", ShadowToast.getTextOfLatestToast());
		screen.Location_updates();
		alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> false, 100);
		assertFalse(alert.isShowing());

		screen.findViewById(R.id.bell).performClick();
		Dialog popup = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) popup.findViewById(R.id.list);
		assertEquals(20, rows.getAdapter().getCount());
		ImageView image = (ImageView) rows.getAdapter().getView(19, null, rows).findViewById(R.id.img);
		assertTrue(image.getDrawable() instanceof RoundImage);
	}

	@Test
	public void noFixNoAddressOrCommaDecimalsStillShowTheMap() throws Exception {
		Host.AddressGeocoder.addresses.clear();
		Seller_location screen = Robolectric.buildActivity(Seller_location.class).setup().get();
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager()
				.findFragmentById(R.id.googleMap)).getMap();
		assertEquals(17.442112, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(17.442112, map.getCamera().target.latitude, 1e-9);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			openAt(17.4400, 78.4600);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void closingTheScreenStopsItsLocationUpdates() throws Exception {
		fixAt(28.6139, 77.2090);
		ActivityController<Seller_location> controller = Robolectric.buildActivity(Seller_location.class).setup();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertTrue(shadowOf(locations).getLocationUpdateListeners().contains(controller.get()));
		controller.pause().stop().destroy();
		assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(controller.get()));
	}

	@Test
	public void farFixShowsNoAlert() throws Exception {
		Seller_location screen = openAt(28.6139, 77.2090);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(screen.mpButtonClick);
	}
}
