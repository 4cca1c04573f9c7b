/*
 * Runs the Login screen against the backend with one driver (utype 2) and one customer (utype 1)
 * registered before each test, typing credentials and pressing the button. Success is checked
 * through the next started activity and the saved Login_Details; refusals are checked through
 * toasts and no started activity.
 */
package com.pelsator.icecreamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Host.startBackend();
		Host.register(backend, "dan@trucks.com", "Dan", 2);
		Host.register(backend, "cat@home.com", "Cat", 1);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private void logIn(String email, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(email);
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void driverLogsInAndCurrentLocationOpens() throws Exception {
		logIn("dan@trucks.com", "secret");
		assertEquals(Current_location.class.getName(),
				Host.nextStarted(5000).getComponent().getClassName());
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("Login_Details", 0);
		assertEquals("dan@trucks.com", prefs.getString("Username", null));
		// The stored password must differ from the typed one yet not be empty, so any non-empty
		// transformed value passes.
		assertNotEquals("secret", prefs.getString("Password", null));
		assertFalse(prefs.getString("Password", "").isEmpty());
		assertEquals("1", prefs.getString("value", null));
		assertEquals(String.valueOf(backend.user("dan@trucks.com").id), prefs.getString("UserID", null));
	}

	@Test
	public void emailWithSubdomainAndPasswordWithUrlCharactersLogIn() throws Exception {
		// Registers a third driver with the password run through Uri.encode, so login must carry
		// capitals, a subdomain, a hyphen, "/" and "#" to the backend intact.
		new ConnectionManager().setUpHttpGet("http://tracker.example/mobileapp/mobileregister?email="
				+ "Eve@Mail.Trucks-2.com&password=" + Uri.encode("a/b#c") + "&name=Eve&phone=9876543210&utype=2");
		logIn("Eve@Mail.Trucks-2.com", "a/b#c");
		assertEquals(Current_location.class.getName(),
				Host.nextStarted(5000).getComponent().getClassName());
	}

	@Test
	public void refusedLoginsToastAndStay() throws Exception {
		logIn("dan@trucks.com", "wrong");
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("Please Enter Correct Details...", ShadowToast.getTextOfLatestToast());
		logIn("cat@home.com", "secret");
		// The previous refusal's toast is still the latest, so waiting for a second toast avoids
		// reading the old text.
		Host.waitFor(() -> ShadowToast.shownToastCount() == 2, 5000);
		assertEquals("Make Sure You Login With Driver Credentials...", ShadowToast.getTextOfLatestToast());
		logIn("dan@trucks.com", "");
		// Read with no wait, so this toast must appear as soon as the click returns.
		assertEquals("Please Enter All Fields...", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted(500));
	}
}
