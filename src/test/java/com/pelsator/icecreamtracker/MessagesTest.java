/*
 * Exercises the message screens Notification_display, Myrequests and Text_Message against the
 * backend. setUp registers one driver and two customers and saves the driver's session, and tests
 * seed messages by calling the backend's sendrequest path directly. Helpers wait for a list to
 * reach a row count, read a row's text, open a row as a Text_Message built from the started
 * intent, and read a shown TextView. Tests cover rows and extras, answering, deleting, failed name
 * lookups, back paths, empty lists, message length rules and a missing session.
 */
package com.pelsator.icecreamtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private Backend backend;
	/**
	 * Backend ids returned by Host.register for the driver and the two customers.
	 */
	private int driver, cat, eve;

	@Before
	public void setUp() throws Exception {
		backend = Host.startBackend();
		driver = Host.register(backend, "dan@trucks.com", "Dan Driver", 2);
		// The first customer has a two-word name, yet the rows expect only its first word.
		cat = Host.register(backend, "cat@home.com", "Cat Lee", 1);
		eve = Host.register(backend, "eve@home.com", "Eve", 1);
		Application app = RuntimeEnvironment.getApplication();
		// Saves a logged-in driver session so the screens open without logging in.
		app.getSharedPreferences("Login_Details", 0).edit().putString("Username", "dan@trucks.com")
				.putString("Password", "secret").putString("value", "1")
				.putString("UserID", String.valueOf(driver)).commit();
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** A customer's message, sent straight to the backend as the customer's app does. */
	private void send(int from, int to, String encodedText) {
		// from and to are backend user ids, and encodedText goes into the path as given, so
		// callers must percent-encode it.
		new ConnectionManager().setUpHttpGet("http://tracker.example/mobileapp/sendrequest/" + from
				+ "/" + to + "/" + encodedText);
	}

	private ListView listed(Activity screen, int rows) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.requests);
		// Waits because the adapter fills after the screen's backend calls; it passes only at
		// exactly rows entries.
		assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows, 5000));
		return list;
	}

	private static String row(ListView list, int position) {
		// Builds the row fresh through the adapter with no recycled view and assumes each row is a
		// TextView.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private Text_Message openRow(ListView list, int position) throws InterruptedException {
		list.performItemClick(null, position, 0);
		Intent opened = Host.nextStarted(1000);
		assertEquals(Text_Message.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(Text_Message.class, opened).setup().get();
	}

	private static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsEachSenderAndARowOpensItsMessage() throws Exception {
		send(cat, driver, "Where%20now");
		send(eve, driver, "Hello");
		Notification_display screen = Robolectric.buildActivity(Notification_display.class).setup().get();
		ListView list = listed(screen, 2);
		// Rows follow sending order: the first customer's message, then the second's.
		assertEquals("Cat sent a message", row(list, 0));
		assertEquals("Eve sent a message", row(list, 1));

		list.performItemClick(null, 1, 0);
		Intent opened = Host.nextStarted(1000);
		assertEquals(Text_Message.class.getName(), opened.getComponent().getClassName());
		assertEquals("Hello", opened.getStringExtra("userMessage"));
		assertEquals(String.valueOf(eve), opened.getStringExtra("userid"));
		assertEquals("Eve", opened.getStringExtra("sendername"));
		// msgid is "2" because this row is the second message sent to a fresh backend.
		assertEquals("2", opened.getStringExtra("msgid"));
	}

	@Test
	public void answerIsSentAndTheMessageLeavesTheList() throws Exception {
		// Sends a percent-encoded text; the message screen is expected to show it as "#" after
		// three leading spaces, the same padding seen with "   Hello".
		send(cat, driver, "%26%2335%3B");
		send(eve, driver, "Hello");
		ListView list = listed(Robolectric.buildActivity(Notification_display.class).setup().get(), 2);
		Text_Message message = openRow(list, 0);
		assertEquals("   #", shown(message, R.id.usermesg));
		assertEquals("Cat", shown(message, R.id.sendername));

		((EditText) message.findViewById(R.id.yourmesg)).setText("Coming in 5 minutes");
		message.findViewById(R.id.send).performClick();
		Intent next = Host.nextStarted(5000);
		assertEquals(Notification_display.class.getName(), next.getComponent().getClassName());
		assertEquals("Request Sent...", ShadowToast.getTextOfLatestToast());
		// The answer is stored as a message to the customer with the driver as sender.
		List<Backend.Request> answers = backend.requestsTo(cat);
		assertEquals(1, answers.size());
		assertEquals(driver, answers.get(0).sid);
		assertEquals("Coming in 5 minutes", answers.get(0).message);

		// Reopening the list with the intent that was started shows one row, so the answered
		// message has left it.
		list = listed(Robolectric.buildActivity(Notification_display.class, next).setup().get(), 1);
		assertEquals("Eve sent a message", row(list, 0));
	}

	@Test
	public void deleteMarksTheMessageViewed() throws Exception {
		send(cat, driver, "Hello");
		Text_Message message = openRow(listed(
				Robolectric.buildActivity(Notification_display.class).setup().get(), 1), 0);
		message.findViewById(R.id.delete).performClick();
		assertEquals(Notification_display.class.getName(),
				Host.nextStarted(5000).getComponent().getClassName());
		// Delete is expected to flag the message as viewed on the backend instead of removing it.
		assertTrue(backend.requestsTo(driver).get(0).viewed);
	}

	@Test
	public void myRequestsListsAndARowOpensItsMessage() throws Exception {
		send(eve, driver, "Hello");
		ListView list = listed(Robolectric.buildActivity(Myrequests.class).setup().get(), 1);
		assertEquals("Eve sent a message", row(list, 0));
		assertEquals("   Hello", shown(openRow(list, 0), R.id.usermesg));
	}

	@Test
	public void namesThatCannotBeFetchedShowNoMessagesOnBothLists() throws Exception {
		send(cat, driver, "Hello");
		ProxySelector backendProxy = ProxySelector.getDefault();
		// the names calls go straight to the backend's unknown host, and so fail
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// Any other path keeps the backend proxy, so the messages themselves still load.
				return uri.getPath().contains("/userinfo/") ? List.of(Proxy.NO_PROXY) : backendProxy.select(uri);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			for (Class<? extends Activity> screen : List.of(Myrequests.class, Notification_display.class)) {
				// Reset for each screen, so the second screen cannot pass on the first one's
				// toast.
				ShadowToast.reset();
				Robolectric.buildActivity(screen).setup();
				assertTrue(Host.waitFor(() -> "No Messages...".equals(ShadowToast.getTextOfLatestToast()), 5000));
			}
		} finally {
			ProxySelector.setDefault(backendProxy);
		}
	}

	@Test
	public void backImageLeavesTheDriverOnlineAndADeleteThatFailsStays() throws Exception {
		send(cat, driver, "Hello");
		ActivityController<Notification_display> display = Robolectric.buildActivity(Notification_display.class).setup();
		listed(display.get(), 1);
		// Set by hand so that the check after the back image proves the driver stayed online.
		backend.user("dan@trucks.com").online = true;
		display.get().findViewById(R.id.back).performClick();
		display.userLeaving();
		assertOpens(display.get(), Current_location.class);
		Host.waitFor(() -> false, 500);
		assertTrue(backend.user("dan@trucks.com").online);

		// msgid 99 matches no message, so the delete is expected to fail and start no screen.
		Intent unknown = new Intent().putExtra("userMessage", "Hello").putExtra("userid", String.valueOf(cat))
				.putExtra("msgid", "99").putExtra("sendername", "Cat");
		Text_Message message = Robolectric.buildActivity(Text_Message.class, unknown).setup().get();
		message.findViewById(R.id.delete).performClick();
		Host.waitFor(() -> false, 1000);
		assertNull(Host.nextStarted(0));
	}

	@Test
	public void emptyInvalidAndBackPathsGoWhereTheyShould() throws Exception {
		// With no messages, Notification_display returns to Current_location while Myrequests goes
		// to Seller_location, each toasting "No Messages...".
		assertOpens(Robolectric.buildActivity(Notification_display.class).setup().get(), Current_location.class);
		assertEquals("No Messages...", ShadowToast.getTextOfLatestToast());
		Myrequests requests = Robolectric.buildActivity(Myrequests.class).setup().get();
		assertOpens(requests, Seller_location.class);
		assertEquals("No Messages...", ShadowToast.getTextOfLatestToast());

		// On Myrequests, the back image leads to Current_location but the back key leads to
		// Seller_location.
		requests.findViewById(R.id.back).performClick();
		assertOpens(requests, Current_location.class);
		requests.onBackPressed();
		assertOpens(requests, Seller_location.class);
		send(cat, driver, "Hello");
		Notification_display display = Robolectric.buildActivity(Notification_display.class).setup().get();
		listed(display, 1);
		display.onBackPressed();
		assertOpens(display, Current_location.class);

		Text_Message message = openRow(listed(display, 1), 0);
		((EditText) message.findViewById(R.id.yourmesg)).setText("");
		message.findViewById(R.id.send).performClick();
		assertEquals("Please Enter Message...", ShadowToast.getTextOfLatestToast());
		((EditText) message.findViewById(R.id.yourmesg)).setText(new String(new char[91]).replace('\0', 'a'));
		message.findViewById(R.id.send).performClick();
		assertEquals("Maximum Message Length 90 Characters Only...", ShadowToast.getTextOfLatestToast());
		Host.waitFor(() -> false, 300);
		// Neither rejected message reached the backend.
		assertTrue(backend.requestsTo(cat).isEmpty());

		// Empty username and password make both list screens send the driver to Login.
		RuntimeEnvironment.getApplication().getSharedPreferences("Login_Details", 0).edit()
				.putString("Username", "").putString("Password", "").commit();
		assertOpens(Robolectric.buildActivity(Notification_display.class).setup().get(), Login.class);
		assertOpens(Robolectric.buildActivity(Myrequests.class).setup().get(), Login.class);
	}

	private static void assertOpens(Activity from, Class<?> screen) throws InterruptedException {
		assertEquals(screen.getName(), Host.nextStarted(5000).getComponent().getClassName());
	}
}
