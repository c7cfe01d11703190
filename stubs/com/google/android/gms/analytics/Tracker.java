/*
 * Stand-in for Google Play services' analytics Tracker. There is no analytics server here, so
 * each hit goes to the log with its tracking id and the screen name set last.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private static final String TAG = "Tracker";
	private final String mTrackingId;
	private String mScreenName;

	Tracker(String trackingId) {
		mTrackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, "tid=" + mTrackingId + " cd=" + mScreenName + " " + hit);
	}
}
