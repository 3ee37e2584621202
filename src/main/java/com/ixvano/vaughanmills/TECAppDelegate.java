/*
 * One object per process, which every screen reaches through getApplicationContext. onCreate
 * builds the DataManager first, which already parses the saved feeds, then the StatManager that
 * sends through it. The init methods are for screens that need a manager filled before they draw:
 * they load only when the manager is still empty, and the load may block on a network fetch. The
 * map pin fields and the prompt counters are state shared between screens.
 */
package com.ixvano.vaughanmills;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.Vector;

/**
 * Application object: holds the data managers, the download state, the map pins the user placed
 * and the screens other screens reach (appMain, pS).
 */
public class TECAppDelegate extends Application {

	DataManager _dataManager;
	StatManager statMgr;
	PromotionManager pMgr;
	AppMain appMain;
	PhotoStream pS;

	// The fragments pushed from the tabs; homeStack holds those pushed from Home.
	Vector<Fragment> homeStack = new Vector<Fragment>();
	HomeActivity homeActivity;

	// Pins on the directory map: store names with their coordinates, and the you-are-here pin
	// (-1 while there is none).
	Vector<String> _stores = new Vector<String>();
	Vector<Integer> _xcoord = new Vector<Integer>();
	Vector<Integer> _ycoord = new Vector<Integer>();
	HashMap<String, MapActivity.MapPinGroup> mPinCollection = new HashMap<String, MapActivity.MapPinGroup>();
	int whereX = -1;
	int whereY = -1;

	// The share prompt comes on every fourth tap in the events list.
	int numhitsprompt = 3;
	int currnumhitsprompt = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Built first because StatManager needs it.
		_dataManager = new DataManager(this);
		statMgr = new StatManager(_dataManager);
		// Keeps the promotion singleton so that getPromotionManager and initPromotionManager use
		// the same object.
		pMgr = PromotionManager.getInstance();
	}

	public StoreManager getStoreManager() {
		return StoreManager.getInstance();
	}

	public PromotionManager getPromotionManager() {
		return pMgr;
	}

	public MallEventManager getMallEventManager() {
		return MallEventManager.getInstance();
	}

	public NotificationManager getNotificationManager() {
		return NotificationManager.getInstance();
	}

	/**
	 * Each init fills its manager before it returns when it holds nothing yet: from the copy of
	 * the feed's last download, else from url.
	 */
	public void initStoreManager(String url) {
		// Store arrays are never null, so emptiness is tested by length; the other managers are
		// tested for a null field.
		if (getStoreManager()._id.length == 0)
			getStoreManager().parseJSON(_dataManager.load(HttpAsyncTask.TYPE_STORE, url));
	}

	public void initPromotionManager(String url) {
		if (pMgr._pid == null)
			pMgr.parseJSON(_dataManager.load(HttpAsyncTask.TYPE_PROMOTION, url));
	}

	public ServicesManager initServicesManager(String url) {
		ServicesManager sm = ServicesManager.getInstance();
		if (sm._id == null)
			sm.parseJSON(_dataManager.load(HttpAsyncTask.TYPE_SERVICES, url));
		return sm;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, and that counts as
		// offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public boolean hasInternetConnection() {
		return isNetworkAvailable();
	}

	/**
	 * Only shows the dialog; OK dismisses it and the caller decides what to skip.
	 */
	public void noInternetError(Activity act) {
		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setTitle("No Internet Connection");
		builder.setMessage("This feature needs an internet connection. Please connect and try again.");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	public void addItemToStack(Fragment item) {
		homeStack.add(item);
	}

	public void addHomeActivity(HomeActivity home) {
		homeActivity = home;
	}
}
