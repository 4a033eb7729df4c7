/*
 * Application object that holds the Google Analytics trackers, created on first request, one per
 * TrackerName, all for the same tracking ID; screens fetch theirs through getTracker and send hits
 * on it.
 */
package jp.co.normetix.rezero.emilia;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * アプリケーション　クラス (Google Analytics のトラッカーを保持)
 *
 */
public class AnalyticsSampleApp extends Application {

	private final String TAG = "AnalyticsSampleApp";

	// トラッキングID
	private static final String PROPERTY_ID = "UA-00000000-0";

	public enum TrackerName {
		APP_TRACKER,
	}

	/**
	 * Read and filled only inside the synchronized getTracker, so two first calls for one name
	 * cannot both create a tracker.
	 */
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * One Tracker per name, made on first use.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
