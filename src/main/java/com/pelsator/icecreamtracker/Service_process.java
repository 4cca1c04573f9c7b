/*
 * Service with no behaviour of its own; onBind returns null, so it offers no binding interface.
 */
package com.pelsator.icecreamtracker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Service_process extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
