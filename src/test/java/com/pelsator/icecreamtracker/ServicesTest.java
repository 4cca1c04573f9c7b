package com.pelsator.icecreamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream out = System.out;
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(17.4401);
		fix.setLongitude(78.4682);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restoreOut() {
		System.setOut(out);
	}

	/** Registers the driver on the backend and stores his id as Login does. */
	private Backend.User logInDriver(Backend backend) {
		Host.register(backend, "dan@trucks.com", "Dan", 2);
		Backend.User driver = backend.user("dan@trucks.com");
		app.getSharedPreferences("Login_Details", 0).edit()
				.putString("UserID", String.valueOf(driver.id)).commit();
		return driver;
	}

	@Test
	public void oneShotReportSendsTheFixAndBroadcastsIt() throws Exception {
		Backend backend = Host.startBackend();
		try {
			Backend.User driver = logInDriver(backend);

			MyService1 service = Robolectric.buildService(MyService1.class).create().startCommand(0, 1).get();
			assertTrue(Host.waitFor(() -> driver.positions.size() == 1, 5000));
			assertTrue(driver.online);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			assertEquals("17.4401/78.4682/" + today, driver.positions.get(0));

			assertTrue(Host.waitFor(() -> shadowOf(service).isStoppedBySelf(), 8000));
			Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
			assertEquals("MY_ACTION", broadcast.getAction());
			assertEquals(17.4401, broadcast.getDoubleExtra("DATAPASSED", 0), 1e-9);
			assertEquals(78.4682, broadcast.getDoubleExtra("DATAPASSED1", 0), 1e-9);
		} finally {
			backend.stop();
		}
	}

	@Test
	public void withoutAFixTheServicesSendNothingAndGoOn() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Backend backend = Host.startBackend();
		try {
			Backend.User driver = logInDriver(backend);
			MyService1 service = Robolectric.buildService(MyService1.class).create().startCommand(0, 1).get();
			assertTrue(Host.waitFor(() -> shadowOf(service).isStoppedBySelf(), 3000));
			Robolectric.buildService(MyService.class).create().startCommand(0, 1);
			assertEquals(" Service Started", ShadowToast.getTextOfLatestToast());
			Robolectric.buildService(Sample_service.class).create().startCommand(0, 1);
			Host.waitFor(() -> false, 500);
			assertTrue(driver.positions.isEmpty());
		} finally {
			backend.stop();
		}
	}

	@Test
	public void oneShotReportWhoseStatusCallFailsStillStops() throws Exception {
		Backend backend = Host.startBackend();
		try {
			app.getSharedPreferences("Login_Details", 0).edit().putString("UserID", "999").commit();
			MyService1 service = Robolectric.buildService(MyService1.class).create().startCommand(0, 1).get();
			assertTrue(Host.waitFor(() -> shadowOf(service).isStoppedBySelf(), 8000));
		} finally {
			backend.stop();
		}
	}

	@Test
	public void serviceToastsItsLifeAndPrintsTheFix() {
		ServiceController<MyService> service = Robolectric.buildService(MyService.class).create();
		assertEquals("The new Service was Created", ShadowToast.getTextOfLatestToast());
		service.startCommand(0, 1);
		assertEquals(" Service Started", ShadowToast.getTextOfLatestToast());
		assertTrue(printed.toString().contains("latlng..17.4401\n78.4682"));
		service.destroy();
		assertEquals("Service Destroyed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alarmBroadcastReachesTheReceiverAndOtherActionsDoNot() throws Exception {
		app.sendBroadcast(new Intent("com.sample.alarm.ACTION"));
		Host.waitFor(() -> false, 0);
		assertTrue(printed.toString().contains("hello android...\nInner Method."));

		printed.reset();
		app.sendBroadcast(new Intent("com.sample.alarm.OTHER")
				.setComponent(new ComponentName(app, AlarmReceiver.class)));
		Host.waitFor(() -> false, 0);
		assertFalse(printed.toString().contains("hello android..."));
	}
}
