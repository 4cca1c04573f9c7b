/*
 * Stand-in for Google Play services' GoogleApiClient (stubs/, not the real library):
 * connect() reports the connection on the main thread; disconnect() ends it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * connect() posts onConnected(null) to the main looper; the Builder drops the failure listener and
 * added APIs, so unlike the real client this stub never reports failed connections.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;

		public Builder(Context context, ConnectionCallbacks callbacks,
				OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, callbacks);
		}
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable connected = new Runnable() {
		@Override
		public void run() {
			callbacks.onConnected(null);
		}
	};

	GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
		this.context = context;
		this.callbacks = callbacks;
	}

	public Context getContext() {
		return context;
	}

	public void connect() {
		handler.removeCallbacks(connected);
		handler.post(connected);
	}

	public void disconnect() {
		handler.removeCallbacks(connected);
	}
}
