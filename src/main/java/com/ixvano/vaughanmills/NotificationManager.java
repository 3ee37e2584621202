package com.ixvano.vaughanmills;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Process-wide singleton holding the last parsed notifications as parallel arrays. Index i across
 * all six arrays describes one notification.
 */
public class NotificationManager {
		
	public String[] _id;
	public String[] _appCode;
	public String[] _appType;
	public String[] _userId;
	public String[] _message;
	public String[] _createdAt;
	
private static final NotificationManager nManager = new NotificationManager();
	
	private NotificationManager()
	{		
		
	}
	
	public synchronized static NotificationManager getInstance()
	{
		return nManager;
	}
	
	
	
	
	
	
/**
 * All six arrays are replaced together with one length. If there is no "notifications" array, the
 * previous arrays are kept, and they are null before the first successful parse.
 */
public void parseJSON(String JSONstring){
    	
    	
    	try
    	{
    		
    		//Creating an JSONObject from the downloaded String
    		JSONObject	mainObject = new JSONObject(JSONstring);

    		if (mainObject != null)
    		{
    			//Getting and array out of the JSONObject in order to fill our internal arrays
    			JSONArray jArray = mainObject.optJSONArray("notifications");
        	
        		if (jArray != null)
        		{
        			
        			//Grabbing the array length
        			int arrayLength = jArray.length();
        			
        			//Creating our internal arrays
        			_id = new String[arrayLength];
        			_appCode = new String[arrayLength];
        			_appType = new String[arrayLength];
        			_userId = new String[arrayLength];
        			_message = new String[arrayLength];
        			_createdAt = new String[arrayLength];
        			
        			// Each JSON entry fills one slot, in array order.
        			for( int i = 0; i < arrayLength; i++) {

        				// Getting the JSONObject out of the JSONArray.
        				JSONObject notification = jArray.optJSONObject(i);

        				//Filling up our arrays
        				_id[i] = notification.optString("id");
        				_appCode[i] = notification.optString("app_code");
        				_appType[i] = notification.optString("app_type");
        				_userId[i] = notification.optString("user_id");
        				_message[i] = notification.optString("message");
        				_createdAt[i] = notification.optString("created_at");

        			}
        		}
    			
    		}
        	
    	}
    	catch (JSONException ex)
    	{
    		// Only the constructor can throw here, so on malformed input no array has been
    		// replaced yet.
    		ex.printStackTrace();
    	}
    	
  
	}
}
