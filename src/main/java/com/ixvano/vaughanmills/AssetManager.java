/*
 * Holds server data parsed for the whole app in one shared instance. parseJSON fills parallel
 * arrays of asset ids, names, versions and values and picks out the Android version. The hours
 * methods each set _currentHours, the text for today's opening hours. calcHours reads the Hours
 * and Holiday Hours assets, so parseJSON must run first, while parseHourNew and parseHour parse
 * their own JSON. The fields are public and unsynchronized, so each call overwrites what earlier
 * callers set.
 */
package com.ixvano.vaughanmills;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class AssetManager {
	public String[] _id;
	public String[] _assetName;
	public String[] _assetVersion;
	public String[] _assetValue;
	public String _currentHours = "";
	public String _currentHoursPrefix = "";
	public String _appVersion = "";
	public ArrayList<Integer> mHourID;
	
	HashMap<Integer, HashMap<String, Object>> mHours;
	
	/**
	 * Built eagerly when the class loads, and the private constructor keeps it the only instance.
	 */
	private static final AssetManager assetManager = new AssetManager();

	private AssetManager() {

	}

	public static synchronized AssetManager getInstance() {
		return assetManager;
	}
	
	public void parseJSON(String JSONstring) {
		try {
			JSONObject job = new JSONObject(JSONstring);
			
			if(job != null){
				final JSONArray assetArr = job.optJSONArray("property_assets");

				if(assetArr != null){
					
					// All four arrays are replaced together and indexed by the same i, so entry i
					// of each array describes one asset, and each element must be a JSON object.
					int arrayLength = assetArr.length();
					
					_id = new String[arrayLength];
					_assetName = new String[arrayLength];
					_assetVersion = new String[arrayLength]; 
					_assetValue = new String[arrayLength];

					for (int i = 0; i < arrayLength; i++) {
						JSONObject subjob = assetArr.optJSONObject(i);
						
						_id[i] = subjob.optString("id");
						_assetName[i] = escapeValue(subjob.optString("assetName"));
						_assetVersion[i] = subjob.optString("assetVersion");
						_assetValue[i] = subjob.optString("assetValue");;
						
						if (_assetName[i].equals("ANDROID_VER")) {
							
							_appVersion = subjob.optString("assetValue");
						}
					}
				}
			}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Copies chars into temp. When the four chars "&amp" match, it writes one '&' and moves j past
	 * the char that follows as well, so "a&amp;b" gives "a&b". With no match, k ends equal to the
	 * length, and the full buffer is returned.
	 */
	public String escapeValue(String str){
		
		int strLen = str.length();
		char[] temp = new char[strLen];
		boolean haveSpecialChar = false;
		String s="";
		if(!(strLen == 0) && !(str.equals(null))){
			int k = 0;
			for(int j =0; j < strLen; j++){
				// "&amp;" collapses to a single '&'
				if(j+3 < strLen && str.charAt(j) == '&' && str.charAt(j+1) == 'a' && str.charAt(j+2) == 'm'&& str.charAt(j+3) == 'p'){
					temp[k++] =  '&';
					j+=4;
					haveSpecialChar = true;
				}
				else
					temp[k++] = str.charAt(j);
			}
			if(haveSpecialChar)
			for(int ii =0; ii < k; ii++)
				s+=temp[ii];
			}
		return haveSpecialChar ? s : new String(temp);
	} 
	
	/**
	 * Picks today's mall hours from an "hours" array held as a JSON string. Entries pile up in
	 * mHours by id and in mHourID in order across calls, so the scan also revisits entries from
	 * earlier calls.
	 */
	public void parseHourNew(String JSONstring){
		
		String daystring[] = new String[] {"Sunday", "Monday", "Tuesday",
		        "Wednesday", "Thursday", "Friday", "Saturday"  };
		
		if(mHours == null){
			mHours = new HashMap<Integer, HashMap<String,Object>>();
			mHourID = new ArrayList<Integer>();
		}
		
		try {
			JSONObject job = new JSONObject(JSONstring);
			String hour= job.optString("hours", "");
			
			// The value is JSON text parsed a second time, and if the key is absent the empty
			// default fails to parse and the catch ends the method.
			JSONArray hourarr = new JSONArray(hour);
			for (int i = 0; i < hourarr.length(); i++) {
				JSONObject subjob = hourarr.getJSONObject(i);
				HashMap<String, Object> hourDetail = new HashMap<String, Object>();
				hourDetail.put("id", subjob.optInt("id", 0));
				hourDetail.put("day_of_week", subjob.optInt("day_of_week", 0));
				hourDetail.put("store_id", subjob.optInt("store_id", 0));
				hourDetail.put("is_closed", subjob.optBoolean("is_closed", false));
				hourDetail.put("open_time", subjob.optString("open_time", ""));
				hourDetail.put("close_time", subjob.optString("close_time", ""));
				hourDetail.put("is_holiday", subjob.optBoolean("is_holiday", false));
				hourDetail.put("holiday_date", subjob.optString("holiday_date", ""));
				hourDetail.put("holiday_name", subjob.optString("holiday_name", ""));
				hourDetail.put("is_holiday_recurring_every_year", subjob.optBoolean("is_holiday_recurring_every_year", false));
				hourDetail.put("created_at", subjob.optString("created_at", ""));
				hourDetail.put("updated_at", subjob.optString("updated_at", ""));
				hourDetail.put("slug", subjob.optString("slug", ""));
				hourDetail.put("holiday_name_2", subjob.optString("holiday_name_2", ""));
				mHours.put(subjob.optInt("id", 0), hourDetail);
				mHourID.add(subjob.optInt("id", 0));
				
			}
			

			Calendar cal = Calendar.getInstance();
			// Shifted so Sunday is 0 and Saturday is 6, the numbering that day_of_week is compared
			// against, and month runs from 1 to 12.
			int day_of_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
			int month = cal.get(Calendar.MONTH) + 1; 
			int day = cal.get(Calendar.DAY_OF_MONTH); 
			for(int j = 0; j < mHourID.size(); j++){
				int hour_id = mHourID.get(j);
				// The scan stops at the first entry that belongs to a store, so mall entries must
				// come before store entries.
				if((Integer)mHours.get(hour_id).get("store_id") != 0){ // 0 means mall data
					return;
				}
				String holiday = (String)mHours.get(hour_id).get("holiday_date");
				
				String open_time = (String)mHours.get(hour_id).get("open_time");
				String close_time = (String)mHours.get(hour_id).get("close_time");
				
				String holiday_name = (String)mHours.get(hour_id).get("holiday_name");
				boolean isclosed = (Boolean)mHours.get(hour_id).get("is_closed");
				// A holiday matches on month and day only, so "2013-12-25" matches every 25
				// December. A match that is closed, or has both times, sets the result and ends
				// the scan. A match with a missing time only sets the prefix.
				if(!holiday.equals("null")){
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date holiday_date;
					 
					try {
						holiday_date = sdf.parse(holiday);
						
						if((holiday_date.getMonth() + 1 == month && holiday_date.getDate() == day)){
							_currentHoursPrefix = holiday_name + " - ";
							if(isclosed){
								_currentHours = _currentHoursPrefix + "CLOSED";
								return;
							}else{
								if(!open_time.equals("") && !close_time.equals("")){
								_currentHours = _currentHoursPrefix + getHours(open_time, close_time);
								return ;
								}
							}
						}
						
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
				}else{
					int dayOfWeek = (Integer)mHours.get(hour_id).get("day_of_week");
					// Weekday matches do not return, so a later matching entry overwrites an
					// earlier one, and a later holiday match still replaces it.
					if(dayOfWeek == day_of_week){
						_currentHours = _currentHoursPrefix + getHours(open_time, close_time);
					}
				}
				
			}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Treats the array as one entry per day of the year, so on day 32 it reads index 31. An array
	 * that is too short throws, and _currentHours keeps its old value.
	 */
	public void parseHour(String JSONstring) {
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		try {
			JSONArray hourarr = new JSONArray(JSONstring);

			JSONObject subjob = hourarr.getJSONObject(day - 1);
			String hour = subjob.optString("Hours");

			_currentHours = "Today's Hours: " + hour;

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

	}
	
	
	/**
	 * Parses both ISO times and formats each in 12-hour form, so "...T09:00:00Z" and
	 * "...T21:00:00Z" give "09:00 AM - 09:00 PM". A parse failure returns "".
	 */
	public String getHours(String open_time, String close_time){
		SimpleDateFormat simpleDate =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		String hours = "";
		try {
			Date startDate = simpleDate.parse(open_time);
			Date endDate = simpleDate.parse(close_time);
 			DateFormat f=new DateFormat();
 			String format = "hh:mm a";
			String startDateInFormat = f.format(format,startDate).toString();
			String endDateInFormat = f.format(format,endDate).toString();
			hours = startDateInFormat + " - " + endDateInFormat;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		 
		return hours;
	}

	/**
	 * Holiday Hours holds comma-separated "MM/dd/yyyy=text" pairs, and Hours holds "Weekday=text"
	 * pairs. A holiday dated today wins, and otherwise today's weekday name is looked up. If
	 * neither matches, _currentHours is left unchanged.
	 */
	public void calcHours() {
		if (_assetName.length >= 0) {

			int hourIndex = -1;
			int holidayHourIndex = -1;

			for (int x = 0; x < _assetName.length; x++) {
				if (_assetName[x].equals("Hours"))
					hourIndex = x;
				else if (_assetName[x].equals("Holiday Hours"))
					holidayHourIndex = x;
			}
			String [] hourData = null;
			String [] holidayHourData = null;
			if (hourIndex >= 0)
				hourData = _assetValue[hourIndex].split(",");
			if (holidayHourIndex >= 0){
				if(_assetValue[holidayHourIndex].indexOf(",") > -1)
					holidayHourData = _assetValue[holidayHourIndex].split(",");
				else
					holidayHourData = new String[] {_assetValue[holidayHourIndex]} ;
			}
			Date current = new Date();
			
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			// Formatting and then parsing drops the time of day, so compareTo returns 0 only for a
			// holiday on the same calendar day.
			String todayDateString = formatter.format(current.getTime());
			
			
			Date today = null;
			try {
				today = formatter.parse(todayDateString);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			boolean foundHoliday = false;
			String holidayString[];
			for (int y = 0; holidayHourData != null && y < holidayHourData.length; y++) {
				holidayString = holidayHourData[y].split("=");
				Date holidayDate = null;
				try {
					holidayDate = formatter.parse(holidayString[0]);
				} catch (ParseException e) {

					e.printStackTrace();
				}

				// A key that is not a date, or an entry without '=', is passed over.
				if (holidayDate != null && holidayString.length > 1 && holidayDate.compareTo(today) == 0) {
					System.out.println("Holiday found");
					_currentHours = "Today's Hours: " + holidayString[1];
					foundHoliday = true;
					break;
				}

			}
			if (!foundHoliday) // no holidays found / got this far
			{
				Calendar calendar = Calendar.getInstance();
				int dayofweek = calendar.get(Calendar.DAY_OF_WEEK);

				String weekday = null;

				switch (dayofweek) {
				case Calendar.SUNDAY:
					weekday = "Sunday";
					break;

				case Calendar.MONDAY:
					weekday = "Monday";
					break;

				case Calendar.TUESDAY:
					weekday = "Tuesday";
					break;

				case Calendar.WEDNESDAY:
					weekday = "Wednesday";
					break;

				case Calendar.THURSDAY:
					weekday = "Thursday";
					break;

				case Calendar.FRIDAY:
					weekday = "Friday";
					break;

				case Calendar.SATURDAY:
					weekday = "Saturday";
					break;
				}

				for (int z = 0; hourData != null && z < hourData.length; z++) {
					String hours[] = hourData[z].split("=");

					// For example, on a Tuesday the pair "Tuesday=10am-9pm" sets "Today's Hours:
					// 10am-9pm".
					if (hours[0].equals(weekday)) {
						_currentHours = "Today's Hours: " + hours[1];
						break;
					}
				}
			}

		}
	}
}
