/*
 * Declares a broadcast receiver whose onReceive does nothing, so any broadcast delivered to it is
 * ignored.
 */
package com.ixvano.vaughanmills;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
	private static final String logTag = "PushSample";

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

	private void logPushExtras(Intent intent) {
	}
}
