/*
 * Builds a statistics request and sends it as a TYPE_STAT HttpAsyncTask tied to the shared
 * DataManager.
 */
package com.ixvano.vaughanmills;

import java.net.URLEncoder;

/**
 * Sends usage events to the mall's statistics address.
 */
public class StatManager {

	static final String STAT_URL = "http://www.server.example/stats/";

	DataManager _dataManager;

	public StatManager(DataManager dataManager) {
		_dataManager = dataManager;
	}

	public void recordEvent(String name) {
		send("event", name);
	}

	public void recordPromoEvent(String name) {
		send("promo", name);
	}

	private void send(String kind, String name) {
		HttpAsyncTask task = new HttpAsyncTask(_dataManager);
		task.type = HttpAsyncTask.TYPE_STAT;
		// The one-argument encode uses the platform default charset; the event HOME_PARKING ends
		// in stats/event?name=HOME_PARKING.
		task.execute(STAT_URL + kind + "?name=" + URLEncoder.encode(name));
	}
}
