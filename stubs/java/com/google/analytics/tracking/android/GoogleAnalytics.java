// Stand-in for the Google Analytics v2 SDK (not served by any registry): it keeps the trackers, sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;
	private final HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();

	/**
	 * The context is ignored in this stub, and one instance serves every caller.
	 */
	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Tracker tracker = trackers.get(trackingId);
		if (tracker == null) {
			tracker = new Tracker();
			trackers.put(trackingId, tracker);
		}
		return tracker;
	}
}
