// Stand-in for the Google Analytics v2 SDK tracker: it keeps the names of the views sent, sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	/**
	 * Not in the SDK: it records each sendView name, oldest first.
	 */
	public final List<String> views = new ArrayList<String>();

	public synchronized void sendView(String screenName) {
		views.add(screenName);
	}
}
