package com.pelsator.icecreamtracker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backend.Backend;

/** The host's side of a run: the backend stand-in and the main looper. */
final class Host {

	/** Starts the backend stand-in on a free loopback port and points the HTTP proxy at it. */
	static Backend startBackend() throws IOException {
		Backend backend = new Backend();
		backend.start(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		return backend;
	}

	/** Registers a user straight on the backend, as the customers' app does; returns the new id. */
	static int register(Backend backend, String email, String name, int utype) {
		new ConnectionManager().setUpHttpGet("http://tracker.example/mobileapp/mobileregister?email="
				+ email + "&password=secret&name=" + name.replace(" ", "%20")
				+ "&phone=9876543210&utype=" + utype);
		return backend.user(email).id;
	}

	/** Runs the main looper until the condition holds; false when it doesn't in time. */
	static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(50);
		}
	}

	/** The next activity that the app starts, waiting for its background work. */
	static Intent nextStarted(long timeoutMillis) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null, timeoutMillis);
		return next[0];
	}

	/** The device's geocoder: answers the addresses that a test gives it, for any point. */
	@Implements(Geocoder.class)
	public static class AddressGeocoder {
		static final List<Address> addresses = new ArrayList<>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
		}
	}
}
