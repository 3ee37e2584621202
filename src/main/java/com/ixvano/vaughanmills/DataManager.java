/*
 * Keeps the seven feeds in step: the constructor parses whatever text was saved from the last
 * download, initAll starts one HttpAsyncTask per feed, and each task reports back through
 * asyncComplete or addNewError. asyncComplete parses and saves good text, and sets _updated once
 * every feed has answered with no errors. parse sends each feed type to its manager singleton.
 * load serves the application object's init methods with saved text or a blocking fetch.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Downloads the mall's feeds, parses each into its manager and keeps the text of the last
 * download, so a start without network shows the last data.
 */
public class DataManager {

	static final String FEED_URL = "http://www.server.example/";
	/**
	 * Must keep the order and length of FEED_PATHS, since initAll pairs them by index: index 0
	 * fetches propertyStores as TYPE_STORE.
	 */
	static final int[] FEED_TYPES = { HttpAsyncTask.TYPE_STORE, HttpAsyncTask.TYPE_PROMOTION,
			HttpAsyncTask.TYPE_CAMPAIGN, HttpAsyncTask.TYPE_SERVICES, HttpAsyncTask.TYPE_ASSET,
			HttpAsyncTask.TYPE_HOUR, HttpAsyncTask.TYPE_NOTIFY };
	static final String[] FEED_PATHS = { "propertyStores", "storePromotionList", "propertyEvents",
			"propertyServices", "propertyAssets", "propertyHours", "notifications" };

	int downloads = 0;
	int downloadErrors = 0;
	boolean _updated = false;
	HomeActivity _homeActivity;

	/**
	 * Answers counted since the last initAll, good or empty.
	 */
	private int completed = 0;
	private final SharedPreferences saved;

	public DataManager(Context context) {
		saved = context.getSharedPreferences("feeds", Context.MODE_PRIVATE);
		for (int type : FEED_TYPES) {
			String text = saved.getString("feed_" + type, null);
			if (text != null)
				parse(text, type);
		}
	}

	/**
	 * Queues one download per feed on the serial executor, ahead of the caller's own task.
	 */
	public void initAll() {
		completed = 0;
		for (int i = 0; i < FEED_TYPES.length; i++) {
			HttpAsyncTask task = new HttpAsyncTask(this);
			task.type = FEED_TYPES[i];
			task.execute(FEED_URL + FEED_PATHS[i] + "/VMILLS.json");
		}
	}

	public void asyncComplete(String result, int type) {
		completed++;
		// Null or empty text counts as answered but leaves the manager and the saved copy as they
		// were.
		if (result != null && result.length() > 0) {
			parse(result, type);
			saved.edit().putString("feed_" + type, result).commit();
			downloads++;
			AssetManager assets = AssetManager.getInstance();
			if (type == HttpAsyncTask.TYPE_ASSET && assets._appVersion.length() > 0 && _homeActivity.mIsRunning)
				_homeActivity.checkVersion(assets._appVersion);
		}
		// Once all seven have answered, a single reported error keeps _updated false.
		if (completed == FEED_TYPES.length && downloadErrors == 0)
			_updated = true;
	}

	private void parse(String text, int type) {
		switch (type) {
		case HttpAsyncTask.TYPE_STORE:
			StoreManager.getInstance().parseJSON(text);
			break;
		case HttpAsyncTask.TYPE_PROMOTION:
			PromotionManager.getInstance().parseJSON(text);
			break;
		case HttpAsyncTask.TYPE_CAMPAIGN:
			MallEventManager.getInstance().parseJSON(text);
			break;
		case HttpAsyncTask.TYPE_SERVICES:
			ServicesManager.getInstance().parseJSON(text);
			break;
		case HttpAsyncTask.TYPE_ASSET:
			AssetManager assets = AssetManager.getInstance();
			assets.parseJSON(text);
			// calcHours runs only once parsing has found an asset name.
			if (assets._assetName != null)
				assets.calcHours();
			break;
		case HttpAsyncTask.TYPE_HOUR:
			AssetManager.getInstance().parseHourNew(text);
			break;
		case HttpAsyncTask.TYPE_NOTIFY:
			NotificationManager.getInstance().parseJSON(text);
			break;
		}
	}

	/**
	 * The saved text of a feed, else the text fetched from url (on a worker thread, so the UI
	 * thread may wait for it), else null.
	 */
	public String load(int type, final String url) {
		String text = saved.getString("feed_" + type, null);
		if (text != null)
			return text;
		final String[] result = new String[1];
		Thread worker = new Thread(new Runnable() {
			public void run() {
				result[0] = HttpAsyncTask.GetXML(url);
			}
		});
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (result[0] != null)
			saved.edit().putString("feed_" + type, result[0]).commit();
		return result[0];
	}

	public void addNewError() {
		downloadErrors++;
	}

	public void setLastUpdated(String date) {
		saved.edit().putString("lastUpdated", date).commit();
	}
}
