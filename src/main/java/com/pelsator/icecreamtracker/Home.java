/*
 * Shows the home layout and starts the Login or Register activity when its matching control is
 * tapped; the screen keeps no state of its own.
 */
package com.pelsator.icecreamtracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Screen for a driver who is not logged in: opens Login or Register.
 */
public class Home extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, Login.class));
			}
		});
		findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Home.this, Register.class));
			}
		});
	}
}
