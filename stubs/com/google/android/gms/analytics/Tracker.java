// Stand-in for Google's analytics Tracker: no service is reached; each hit is logged with its
// screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private static final String TAG = "Tracker";

	private final String mTrackingId;
	private String mScreenName;

	Tracker(String tracking_id) {
		mTrackingId = tracking_id;
	}

	public void setScreenName(String screen_name) {
		mScreenName = screen_name;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, mTrackingId + " " + hit.get("t") + " " + mScreenName);
	}
}
