// Stand-in for Google's analytics library (com.google.android.gms.analytics), which no registry
// here serves. It talks to no service: it only hands out the Trackers that AnalyticsSampleApp asks for.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String tracking_id) {
		return new Tracker(tracking_id);
	}
}
