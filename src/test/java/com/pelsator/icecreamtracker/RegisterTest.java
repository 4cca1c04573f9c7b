package com.pelsator.icecreamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	private Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Host.startBackend();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	private Register fill(String name, String password, String phone, String email) {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		((EditText) register.findViewById(R.id.username)).setText(name);
		((EditText) register.findViewById(R.id.pwd)).setText(password);
		((EditText) register.findViewById(R.id.confrim_pwd)).setText(phone);
		((EditText) register.findViewById(R.id.email)).setText(email);
		register.findViewById(R.id.register_btn).performClick();
		return register;
	}

	@Test
	public void newDriverIsStoredAndLoginOpens() throws Exception {
		fill("Ann Driver", "secret", "9876543210", "ann@trucks.com");
		assertEquals(Login.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
		Backend.User user = backend.user("ann@trucks.com");
		assertEquals("Ann Driver", user.name);
		assertEquals("secret", user.password);
		assertEquals("9876543210", user.phone);
		assertEquals("2", user.utype);
	}

	@Test
	public void urlCharactersAndSubdomainEmailAreStoredAsTyped() throws Exception {
		fill("Ann & Co", "p&ss=w#rd+1", "+1 (555) 1", "Ann@Mail.Trucks-2.com");
		assertEquals(Login.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
		Backend.User user = backend.user("Ann@Mail.Trucks-2.com");
		assertEquals("Ann & Co", user.name);
		assertEquals("p&ss=w#rd+1", user.password);
		assertEquals("+1 (555) 1", user.phone);
	}

	@Test
	public void sameEmailAgainToastsAndOpensLogin() throws Exception {
		fill("Ann Driver", "secret", "9876543210", "ann@trucks.com");
		Host.nextStarted(5000);
		fill("Ann Other", "other", "9876543210", "ann@trucks.com");
		assertEquals(Login.class.getName(), Host.nextStarted(5000).getComponent().getClassName());
		assertEquals("User Already Exist", ShadowToast.getTextOfLatestToast());
		assertEquals("secret", backend.user("ann@trucks.com").password);
	}

	@Test
	public void invalidFieldsAreRefusedBeforeAnyCall() throws Exception {
		fill("", "secret", "9876543210", "bob@trucks.com");
		assertEquals("Please Enter All Fields...", ShadowToast.getTextOfLatestToast());
		fill("Bob", "secret", "987654321", "bob@trucks.com");
		assertEquals("Please Enter Valid 10 Digit Phone Number...", ShadowToast.getTextOfLatestToast());
		fill("Bob", "secret", "9876543210", "bob.trucks.com");
		assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());
		assertNull(Host.nextStarted(500));
		assertNull(backend.user("bob@trucks.com"));
	}
}
