/*
 * Wraps one data refresh. onPreExecute resets the DataManager's download counters, links it to the
 * home activity and calls initAll on the UI thread. onPostExecute then reports an error or stamps
 * the last-updated date, tells the activity the data changed, and zeroes the counters. Both fields
 * must be assigned before execute.
 */
package com.ixvano.vaughanmills;

import android.os.AsyncTask;
import android.util.Log;

class AsyncDataTask extends AsyncTask<Integer, Integer, Void> {

    DataManager _dataManager = null;
    HomeActivity _homeActivity = null;

    @Override
    protected void onPreExecute() {
    	_dataManager.downloadErrors = 0;
		_dataManager.downloads = 0;
		_dataManager._homeActivity = _homeActivity;
    	_dataManager.initAll();
    }

    @Override
    protected void onCancelled()
    {
    	_dataManager.downloads = 0;
		_dataManager.downloadErrors = 0;
    }
    
    @Override
    protected Void doInBackground(Integer... params) {

    	try {
        // The background step only cancels when downloadErrors is -1, and cancelling runs
        // onCancelled instead of onPostExecute.
        if (_dataManager.downloadErrors==-1) cancel(true);
    	} catch(Exception e) {
    		Log.e("Error", e.toString());
    	}
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {

    	

    }

    @Override
    protected void onPostExecute(Void result) {
    	if (_dataManager.downloadErrors > 0) {
    		if (_homeActivity.mIsRunning)
    		_homeActivity.noInternetError();
    	} else if (_dataManager.downloads > 0) {
    		_dataManager.setLastUpdated(_homeActivity.getCurrentDate());
    		_homeActivity.updateLastUpdated();
    	}
    	
    	_homeActivity.onDataUpdated();
    	
    	_dataManager.downloads = 0;
    	_dataManager.downloadErrors = 0;
    	super.onPostExecute(result);
    }
}
