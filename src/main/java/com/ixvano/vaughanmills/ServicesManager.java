/*
 * Eagerly created singleton holding guest services as three parallel arrays, filled by parseJSON
 * from a JSON object's "services" array. Names and descriptions have "&amp;" turned back into "&".
 * The arrays stay null until a parse finds that array, and a JSON syntax error is printed while
 * the arrays keep their previous contents.
 */
package com.ixvano.vaughanmills;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ServicesManager {
	
	private static final ServicesManager stServicesManager = new ServicesManager();

	// services
	public String[] _name;
	public String[] _description;
	public String[] _id;
	
	private ServicesManager()
	{}
	
	public static synchronized ServicesManager getInstance()
	{
		return stServicesManager;
	}

	
	public void parseJSON(String JSONstring)
	{
		JSONObject outer, service;
		JSONArray array;
		int arrayLength, i;
			
		try
		{			
			outer = new JSONObject(JSONstring);
			
			if(outer != null)
			{
				array = outer.optJSONArray("services");
				if(array != null)
				{
					arrayLength = array.length();
					// All three arrays get the same length, so index i describes one service
					// across them.
					_id = new String[arrayLength];
					_name = new String[arrayLength];
					_description = new String[arrayLength];
					
					for(i=0; i < arrayLength; i++)
					{
						service = array.optJSONObject(i);						
						_id[i] = service.optString("id");
						_name[i] = escape(service.optString("name"));
						_description[i] = escape(service.optString("description")) ;
					}
						
				}
			}
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Replaces every "&amp;" with "&", e.g. "Food &amp; Drink" becomes "Food & Drink".
	 */
	public String escape(String str) {
		String newString = new String();
		String delimiter = "&amp;";
		
		// A limit of -1 keeps trailing empty parts, so "A&amp;" splits into {"A",""} and rebuilds
		// as "A&".
		String[] parts = str.split(delimiter, -1);
		for (int i = 0; i < parts.length; i++) {
			newString += parts[i];
			if (i != parts.length - 1) {
				newString += "&";
			}
		}
		return newString;
	}
	/**
	 * Fixed guest services map position, used by ServicesActivity.pressMap whatever the feed
	 * holds.
	 */
	public int getGuestServicesXCoord(){		
		return 647;		
	}	
	public int getGuestServicesYCoord(){		
		return 598;		
	}	
	
}
