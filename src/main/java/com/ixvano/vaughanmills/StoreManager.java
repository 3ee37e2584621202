/*
 * Holds the parsed store list for the whole app as one singleton. parseJSON builds every array
 * from the stores feed, splits category names into plain ones and neighbourhoods, and replaces all
 * fields together once the whole feed has been read. Lookups by id search _id in order and turn a
 * numeric id into text first, so id 7 matches "7". Unknown ids get neutral values rather than
 * errors.
 */
package com.ixvano.vaughanmills;

import java.util.Collections;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Singleton of parallel arrays: index i in every array is the same store of the "stores" feed.
 * The arrays are empty, never null, before data comes.
 */
public class StoreManager {
	private static final StoreManager stStoreManager = new StoreManager();

	// Every category name after "All Stores", and the neighbourhood names among them.
	public static Vector<String> category = new Vector<String>();
	/**
	 * Both vectors are replaced by new ones on each good parse, so a reference kept from before
	 * still holds the old names.
	 */
	public static Vector<String> specialCategory = new Vector<String>();

	public String[] _id = new String[0];
	public String[] _shortName = new String[0];
	public String[] _contactPhone = new String[0];
	public String[] _storeImage = new String[0];
	public int[] _x_coordinate = new int[0];
	public int[] _y_coordinate = new int[0];
	public int[] _promoMessage = new int[0];
	public String[] _storeHours = new String[0];
	public String[] _description = new String[0];
	public String[] _website = new String[0];
	public String[] _storeMenu = new String[0];
	public String[] _fbWeb = new String[0];
	public String[] _twWeb = new String[0];
	public String[] _pinWeb = new String[0];
	public String[][] _categoryName = new String[0][];
	public int[][] _category_id = new int[0][];
	public String[][] _tags = new String[0][];
	// Per store: row 0 the lot names, rows 1 and 2 their x and y as text.
	private String[][][] _parking = new String[0][][];

	/**
	 * Private, so the eagerly built object returned by getInstance is the only one.
	 */
	private StoreManager() {}

	public static synchronized StoreManager getInstance() {
		return stStoreManager;
	}

	/**
	 * Malformed JSON, or no "stores" array, leaves the previous arrays untouched.
	 */
	public void parseJSON(String JSONstring) {
		try {
			JSONArray array = new JSONObject(JSONstring).optJSONArray("stores");
			if (array == null)
				return;
			// Everything is built in locals and assigned only after the loop, so a JSONException
			// on any store leaves all fields as they were.
			int n = array.length();
			String[] id = new String[n], shortName = new String[n], phone = new String[n], image = new String[n];
			String[] hours = new String[n], desc = new String[n], web = new String[n], menu = new String[n];
			String[] fb = new String[n], tw = new String[n], pin = new String[n];
			int[] x = new int[n], y = new int[n], promos = new int[n];
			String[][] catName = new String[n][], tags = new String[n][];
			int[][] catId = new int[n][];
			String[][][] parking = new String[n][][];
			Vector<String> cats = new Vector<String>(), hoods = new Vector<String>();
			for (int i = 0; i < n; i++) {
				JSONObject store = array.getJSONObject(i);
				// optString gives an empty string and optInt gives 0 for a missing key, so a store
				// with no website ends with "" there.
				id[i] = store.optString("id");
				shortName[i] = store.optString("shortName");
				phone[i] = store.optString("contactPhone");
				image[i] = store.optString("storeImage");
				x[i] = store.optInt("x_coordinate");
				y[i] = store.optInt("y_coordinate");
				promos[i] = store.optInt("promoCount");
				hours[i] = store.optString("storeHours");
				desc[i] = store.optString("description");
				web[i] = store.optString("website");
				menu[i] = store.optString("storeMenu");
				fb[i] = store.optString("facebook");
				tw[i] = store.optString("twitter");
				pin[i] = store.optString("pinterest");
				JSONArray c = list(store, "categories");
				catName[i] = new String[c.length()];
				catId[i] = new int[c.length()];
				for (int k = 0; k < c.length(); k++) {
					catName[i][k] = c.getJSONObject(k).optString("name");
					catId[i][k] = c.getJSONObject(k).optInt("id");
					// A name containing neighbourhood in any case goes to hoods and all others to
					// cats; each name is kept once however many stores carry it.
					Vector<String> names = catName[i][k].toLowerCase().contains("neighbourhood") ? hoods : cats;
					if (!names.contains(catName[i][k]))
						names.add(catName[i][k]);
				}
				JSONArray t = list(store, "tags");
				tags[i] = new String[t.length()];
				for (int k = 0; k < t.length(); k++)
					tags[i][k] = t.optString(k);
				JSONArray p = list(store, "parking");
				// Always three rows, even with no lots, so callers can index rows 0 to 2.
				parking[i] = new String[3][p.length()];
				for (int k = 0; k < p.length(); k++) {
					parking[i][0][k] = p.getJSONObject(k).optString("name");
					parking[i][1][k] = p.getJSONObject(k).optString("x");
					parking[i][2][k] = p.getJSONObject(k).optString("y");
				}
			}
			_id = id; _shortName = shortName; _contactPhone = phone; _storeImage = image;
			_x_coordinate = x; _y_coordinate = y; _promoMessage = promos; _storeHours = hours;
			_description = desc; _website = web; _storeMenu = menu; _fbWeb = fb; _twWeb = tw; _pinWeb = pin;
			_categoryName = catName; _category_id = catId; _tags = tags; _parking = parking;
			// Each group is sorted on its own and the neighbourhoods follow the rest: SHOES,
			// APPAREL and CITY NEIGHBOURHOOD 5 give All Stores, APPAREL, SHOES, CITY NEIGHBOURHOOD
			// 5. The sort is String order, so case matters.
			Collections.sort(cats);
			Collections.sort(hoods);
			cats.addAll(hoods);
			cats.add(0, "All Stores");
			category = cats;
			specialCategory = hoods;
		} catch (JSONException ex) {
			System.out.println("ex:" + ex);
		}
	}

	private static JSONArray list(JSONObject obj, String key) throws JSONException {
		JSONArray array = obj.optJSONArray(key);
		// A missing list becomes an empty array, so the loops above run zero times.
		return array != null ? array : new JSONArray("[]");
	}

	/**
	 * The store's category names joined by ", ".
	 */
	public String getCategories(int position) {
		StringBuilder sb = new StringBuilder();
		// The separator goes only between names: SHOES and CITY NEIGHBOURHOOD 5 give "SHOES, CITY
		// NEIGHBOURHOOD 5", and a store with no categories gives an empty string.
		for (String name : _categoryName[position])
			sb.append(sb.length() > 0 ? ", " : "").append(name);
		return sb.toString();
	}

	public String getCategoryString(int position) {
		return getCategories(position);
	}

	/**
	 * First index whose id text equals id, or -1; stored ids are never null because optString
	 * fills them.
	 */
	private int indexOf(String id) {
		for (int i = 0; i < _id.length; i++)
			if (_id[i].equals(id))
				return i;
		return -1;
	}

	/**
	 * The number of promotions of the store, as _promoMessage holds it; 0 for an unknown id.
	 */
	public int getPromoCount(String id) {
		int i = indexOf(id);
		return i < 0 ? 0 : _promoMessage[i];
	}

	public boolean hasMultiPromos(int id) {
		// True from 2 promotions up.
		return getPromoCount(String.valueOf(id)) > 1;
	}

	public String getStoreNameByID(int id) {
		int i = indexOf(String.valueOf(id));
		return i < 0 ? "" : _shortName[i];
	}

	public String[][] getParking(String id) {
		int i = indexOf(id);
		// An unknown id gets the same three-row shape with no lots.
		return i < 0 ? new String[3][0] : _parking[i];
	}
}
