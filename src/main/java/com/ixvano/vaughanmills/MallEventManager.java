/*
 * Holds the current promotions as parallel arrays in one shared instance, where index i in every
 * array describes the same entry. parseJSON replaces all the arrays from a "store_promotions" JSON
 * array. The date queries then scan start and end dates to find or count entries that are active
 * at a given moment. The arrays stay null until parseJSON has read that array, so the queries
 * depend on it running first.
 */
package com.ixvano.vaughanmills;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class MallEventManager {
		private static final MallEventManager stMallEventManager = new MallEventManager();
		
		public int _id[]; 	
		public String _promoName[];	
		public String _promoTitle[];
		public String _promoDescription[];
		public String _promoValue[];
		public String _promoType[];
		public Date _startDate[];
		public Date _endDate[];
		public String _promoWebsite[];
		public int _promotable_id[];
		public String _promotable_type[];
		public String _promoImage[];
			
		
		private MallEventManager() {}
		
		/**
		 * Every call returns the one instance made when the class loads, so all callers share the
		 * same arrays.
		 */
		public static synchronized MallEventManager getInstance() {
			return stMallEventManager;

		}		

		/**
		 * If "store_promotions" is missing, or the string fails to parse, the previous arrays stay
		 * as they were. Missing fields become 0 or an empty string through the opt getters.
		 */
		public void parseJSON(String JSONstring) {
			try {	
				JSONObject jobj= new JSONObject(JSONstring);
				
				JSONArray array = jobj.optJSONArray("store_promotions");
	
				if(array!=null)
				{
					int arrayLength=array.length();
					
					_id= new int[arrayLength];
					_promoName= new String[arrayLength];
					_promoTitle= new String[arrayLength];
					_promoDescription= new String[arrayLength];
					_promoValue= new String[arrayLength];
					_promoType= new String[arrayLength];
					_startDate= new Date[arrayLength];
					_endDate= new Date[arrayLength];
					_promoWebsite= new String[arrayLength];
					_promotable_id= new int[arrayLength];
					_promotable_type= new String[arrayLength];
					_promoImage= new String[arrayLength];
					
					for(int i=0;i<arrayLength;i++)
					{					
						JSONObject entry = array.optJSONObject(i);
						_id[i]=entry.optInt("id");
						_promoName[i]=entry.optString("promoName");
						_promoTitle[i]=entry.optString("promoTitle");
						_promoDescription[i]=entry.optString("promoDescription");
						_promoValue[i]=entry.optString("promoValue");
						_promoType[i]=entry.optString("promoType");
						// Dates must be year-month-day. A missing or unparseable value gives the time of the
						// parse.
						_startDate[i]=parseDateString(entry.optString("startDate"));
						_endDate[i]=parseDateString(entry.optString("endDate"));
						_promoWebsite[i]=entry.optString("promoWebsite");
						_promotable_id[i]=entry.optInt("promotable_id");
						_promotable_type[i]=entry.optString("promotable_type");
						_promoImage[i]=entry.optString("promoImage");
					}
				}
			} catch (JSONException ex) {
				System.out.println("ex:"+ex);
			}
		}
		
		/**
		 * For example, "2014-03-15" gives local midnight on that day.
		 */
		private Date parseDateString(String dateString) {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
			Date eventDate = new Date();
			try {
				eventDate = sd.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return eventDate;
		}
		
		/**
		 * Returns the first entry whose start is strictly before and whose end is strictly after
		 * the given moment. With no match it returns 0, which looks the same as a match at the
		 * first entry.
		 */
		public int getEventPosition(Date date) {
			int numberOfEvents = _id.length;
			for (int i = 0; i<numberOfEvents; i++) {
				if (_startDate[i].before(date) && _endDate[i].after(date)) {
					return i;
				}
			}
			return 0;
		}
		
		/**
		 * Moves the caller's own Date to 23:00 first, and the change stays visible to the caller.
		 * A promo starting that day counts. One whose end date is that day does not, because its
		 * end is that day's midnight.
		 */
		public boolean hasEvent(Date date) {
			date.setHours(23);
			int numberOfEvents = _id.length;
			for (int i = 0; i<numberOfEvents; i++) {
				if (_startDate[i].before(date) && _endDate[i].after(date)){
					return true;
				}
				else
					System.out.println ("not found " + i);
			}
			return false;
		}
		
		/**
		 * Before comparing, it moves each stored end date to 23:59 on that day, so a promo ending
		 * on the given day counts. These changes stay in _endDate, so later calls to the other
		 * queries also see them.
		 */
		public int getNumofEvents(Date date) {
			date.setHours(23);
			int numberOfEvents = _id.length;
			int events = 0;
			for (int i = 0; i<numberOfEvents; i++) {
				Date endDate = _endDate[i];
				endDate.setHours(23);
				endDate.setMinutes(59);
				if (_startDate[i].before(date) && endDate.after(date)){
					events++;
				}
			}
			return events;
		}
		
		/**
		 * Uses the same test as hasEvent and reports whether more than one entry matches.
		 */
		public boolean hasMultipleEvents(Date date) {
			date.setHours(23);
			int events = 0;
			int numberOfEvents = _id.length;
			for (int i = 0; i<numberOfEvents; i++) {
				if (_startDate[i].before(date) && _endDate[i].after(date)){
					events++;
				}
			}
			return (events > 1);
		}
		
		/**
		 * Replaces the "&amp;" and "&quot;" entities in the given string
		 * with the characters they stand for.
		 */
		    public String escape(String str)
		    { 
		        // An empty input returns an empty string.
		        int strLen = str.length();  
		        // Each loop step writes at most one char, so an array the length of the input is
		        // always big enough.
		        char chars[]=new char[strLen]; 
		        boolean replaced=false; 
		        String s="";
		        int j,k;		        
		        if (strLen==0 || str.equals(null)) 
		            return new String(chars);
		        
		      
		        for(j=0,k=0;j<strLen;)
		        {
		        
		        	// "a&amp;b" skips five chars and becomes "a&b". "&quot;" skips six and becomes
		        	// a double quote.
		        	if(j+3<strLen && str.charAt(j)=='&' && str.charAt(j+1)=='a' && str.charAt(j+2)=='m' && str.charAt(j+3)=='p'){
		        		chars[k++]='&';
		        		j=j+5;
		        		replaced=true;	
		        	}
		        	else if(j+4<strLen && str.charAt(j)=='&' && str.charAt(j+1)=='q' && str.charAt(j+2)=='u' && str.charAt(j+3)=='o' && str.charAt(j+4)=='t'){
		        		chars[k++]='"';
		        		j=j+6;
		        		replaced=true;	
		        	}
		        	else{
		        		chars[k++]=str.charAt(j++);
		        	}
		        }
		        
		        // After a replacement only the first k chars are filled. Otherwise chars holds the
		        // whole input unchanged.
		        if(replaced){
		        
		        	for(j=0;j<k;j++)
		        	{
		        		s=s+chars[j];
		        	}
			        return s;
		        }
		          
		        return new String(chars);
		    }
		
	
}
