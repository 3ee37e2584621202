/*
 * Turns an incoming push broadcast into a status-bar notification. It reads the JSON payload from
 * the "com.parse.Data" extra, takes its title and alert text, and posts them through the system
 * notification service.
 */
package com.ixvano.vaughanmills;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReceiverParse extends BroadcastReceiver {
	private static final String logTag = "PushSample";

	@Override
	public void onReceive(Context context, Intent intent) {
		
	       try {
	            JSONObject json = new JSONObject(intent.getStringExtra("com.parse.Data"));
	 
	            // The empty-string fallbacks mean a payload without title or alert still yields a
	            // notification with blank text instead of failing.
	            String contentTitle = json.optString("title", "");
	            String contentText = json.optString("alert", "");
	            
	            // Notification builder.
	            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(contentTitle).setContentText(contentText);
	
	            // Fully qualified because this package has its own NotificationManager class.
	            android.app.NotificationManager mNotifyMgr = 
	            		(android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		        synchronized (mNotifyMgr) {

		        	// The fixed id 0 makes each new push replace the previous notification instead
		        	// of adding another.
		        	mNotifyMgr.notify(0, mBuilder.build());

		        }
      
	        } catch (JSONException e) {
	            // A malformed payload is only logged, and no notification is shown.
	            Log.v("ParsePushReceiver", "Unexpected JSONException when receiving push data: ", e);
	        }
	}

	private void logPushExtras(Intent intent) {
	}
	
}
