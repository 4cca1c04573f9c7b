/*
 * Checks that tapping Home's login and register controls starts Login and Register, reading each
 * started intent from the activity's shadow.
 */
package com.pelsator.icecreamtracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void controlsOpenLoginAndRegister() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		home.findViewById(R.id.login).performClick();
		assertEquals(Login.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Each getNextStartedActivity call consumes one intent, so the second read sees only the
		// Register start.
		home.findViewById(R.id.register).performClick();
		assertEquals(Register.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
