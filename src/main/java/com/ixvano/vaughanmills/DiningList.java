/*
 * Shows the mall's dining stores as a list that can be filtered by food category, and opens a
 * store's details when a row is tapped. Four segment buttons each call getFoodByID with a category
 * id. getFoodByID scans the store manager's per-store category arrays and builds two parallel
 * arrays: displayList holds the names and displayListPos maps each row back to a store index. It
 * then rebuilds the adapter, which uses those arrays plus the favourite ids from getPrefs to draw
 * a heart and a promo icon on each row.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

public class DiningList extends MallListActivity {
	public static final String PREFS_NAME = "favStores";
	ImageButton allSegmentButton;
	ImageButton restaurantSegmentButton;
	ImageButton fastFoodSegmentButton;
	ImageButton specialtySegmentButton;
	private String storeData;
	/**
	 * Each of these ids is matched against the entries of _category_id in getFoodByID, and a store
	 * is listed under a filter when any of its category entries equals the id.
	 */
	private static final int ALL_FOOD_ID = 501;
	private static final int RESTAURANT_ID = 19;
	private static final int FAST_FOOD_ID = 2;
	private static final int SPECIALTY_FOODS_ID = 15;
	private Intent storeDetailsIntent = null;
	int segmentIndex = 0;
	String[] displayList = null;
	String[] categoryNames = null;
	/**
	 * Runs parallel to displayList: entry i is the index in the store manager's arrays of the
	 * store shown at row i, and both the adapter and the click handler read it.
	 */
	Integer[] displayListPos = null;
	Vector<String> displayVector = new Vector<String>();
	Vector<Integer> displayPos = new Vector<Integer>();
	TECAppDelegate appDelegate;

	String searchString;
	/**
	 * Holds a category id rather than a button index, so onResume can rebuild the same filter;
	 * onCreate sets it to ALL_FOOD_ID before onResume first runs.
	 */
	int lastSegmentSelected = 0;
	ListView lv;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        System.gc();
        setContentView(R.layout.dining_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appDelegate = (TECAppDelegate) getApplicationContext();
        
       appDelegate.initStoreManager("http://www.appserver.example/propertyStores/TEC.json");
        
        allSegmentButton = (ImageButton) findViewById(R.id.allSegmentButton);
        allSegmentButton.setSelected(true);
        restaurantSegmentButton = (ImageButton) findViewById(R.id.restaurantSegmentButton);
        fastFoodSegmentButton = (ImageButton) findViewById(R.id.fastFoodSegmentButton);
        specialtySegmentButton = (ImageButton) findViewById(R.id.specialtySegmentButton);
        
        displayList = appDelegate.getStoreManager()._shortName;
        
        lv = (ListView) findViewById(R.id.theCatList);
        setListAdapter(new StoreListAdapter());
        // Replaces the list built from all short names at once, and fills displayListPos, which
        // getView and onListItemClick need.
        getFoodByID(ALL_FOOD_ID);
        
    }
	
	
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}



	@Override
	protected void onResume() {
		
		
		// Re-running the filter also calls getPrefs, so hearts pick up favourites saved while this
		// screen was in the background.
		getFoodByID(lastSegmentSelected);
		

		super.onResume();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if(storeDetailsIntent==null)storeDetailsIntent = new Intent(this,StoreDetailsActivity.class);
		// Rows are filtered, so the row position is turned into a store index before any store
		// manager array is read.
		int storeIndex = displayListPos[position];
		storeDetailsIntent.putExtra("store_name", appDelegate.getStoreManager()._shortName[storeIndex]);
		storeDetailsIntent.putExtra("store_number", appDelegate.getStoreManager()._contactPhone[storeIndex]);
		storeDetailsIntent.putExtra("store_id", appDelegate.getStoreManager()._id[storeIndex]);
		// The store record holds only a path, so the server host is prepended to form a full image
		// URL.
		storeDetailsIntent.putExtra("store_image_url", "http://www.appserver.example" +appDelegate.getStoreManager()._storeImage[storeIndex]);
		storeDetailsIntent.putExtra("x_coord", appDelegate.getStoreManager()._x_coordinate[storeIndex]);
		storeDetailsIntent.putExtra("y_coord", appDelegate.getStoreManager()._y_coordinate[storeIndex]);
		storeDetailsIntent.putExtra("promo_message", appDelegate.getStoreManager()._promoMessage[storeIndex]);
		storeDetailsIntent.putExtra("store_hours", appDelegate.getStoreManager()._storeHours[storeIndex]);
		storeDetailsIntent.putExtra("store_description", appDelegate.getStoreManager()._description[storeIndex]);
		storeDetailsIntent.putExtra("store_category", appDelegate.getStoreManager().getCategoryString(storeIndex));
		storeDetailsIntent.putExtra("store_website", appDelegate.getStoreManager()._website[storeIndex]);
		storeDetailsIntent.putExtra("storeMenu", appDelegate.getStoreManager()._storeMenu[storeIndex]);
		storeDetailsIntent.putExtra("facebook", appDelegate.getStoreManager()._fbWeb[storeIndex]);
		storeDetailsIntent.putExtra("twitter", appDelegate.getStoreManager()._twWeb[storeIndex]);
		storeDetailsIntent.putExtra("pinterest", appDelegate.getStoreManager()._pinWeb[storeIndex]);
		storeDetailsIntent.putExtra("position", storeIndex);
		
		// StoreDetailsActivity is a fragment: it is shown in AppMain's tab content with these
		// extras as its arguments, and the dining list closes. AppMain is stopped behind this
		// activity, so the transaction is committed allowing state loss.
		StoreDetailsActivity details = new StoreDetailsActivity();
		details.setArguments(storeDetailsIntent.getExtras());
		appDelegate.appMain.getSupportFragmentManager().beginTransaction().replace(R.id.realtabcontent, details).addToBackStack(null).commitAllowingStateLoss();
		finish();
	}

	public void setupHeader() {

		View v = View.inflate(this, R.layout.countrylist_header_layout, null);

		ListView lView = getListView();

		// now add the custom header view
		lView.addHeaderView(v);

	}

	/**
	 * Each segment handler marks exactly one button selected, refilters with its category id and
	 * records a named stats event.
	 */
	public void pressAll(View v){
		allSegmentButton.setSelected(true);
		restaurantSegmentButton.setSelected(false);
		fastFoodSegmentButton.setSelected(false);
		specialtySegmentButton.setSelected(false);
		getFoodByID(ALL_FOOD_ID);
		appDelegate.statMgr.recordEvent("ALL_FOOD_FILTER");
	}
	public void pressRestaurant(View v){
		allSegmentButton.setSelected(false);
		restaurantSegmentButton.setSelected(true);
		fastFoodSegmentButton.setSelected(false);
		specialtySegmentButton.setSelected(false);
		getFoodByID(RESTAURANT_ID);
		appDelegate.statMgr.recordEvent("RESTAURANTS_FILTER");
	}
	public void pressFastFood(View v){
		allSegmentButton.setSelected(false);
		restaurantSegmentButton.setSelected(false);
		fastFoodSegmentButton.setSelected(true);
		specialtySegmentButton.setSelected(false);
		getFoodByID(FAST_FOOD_ID);
		appDelegate.statMgr.recordEvent("FAST_FOOD_FILTER");
	}
	public void pressSpecialty(View v){
		allSegmentButton.setSelected(false);
		restaurantSegmentButton.setSelected(false);
		fastFoodSegmentButton.setSelected(false);
		specialtySegmentButton.setSelected(true);
		getFoodByID(SPECIALTY_FOODS_ID);
		appDelegate.statMgr.recordEvent("SPECIALTY_FOODS_FILTER");
	}

	/**
	 * A store index is added once for every matching category entry, so a store whose category
	 * array holds {2, 19} appears under both FAST_FOOD_ID and RESTAURANT_ID. Rows keep
	 * store-manager order. The adapter must be recreated because it holds the array it was built
	 * with.
	 */
	public void getFoodByID(int category_id) {
		lastSegmentSelected = category_id;
		getPrefs();
		displayVector.clear();
		displayPos.clear();
		for (int x = 0; x < appDelegate.getStoreManager()._category_id.length; x++) {
			for (int j = 0; j < appDelegate.getStoreManager()._category_id[x].length; j++) {
				if (appDelegate.getStoreManager()._category_id[x][j] == category_id) {
					displayVector.add(appDelegate.getStoreManager()._shortName[x]);
					displayPos.add(x);
				}
			}
		}
		// Passing zero-length arrays lets toArray allocate arrays of the right element type, which
		// the String and Integer fields require.
		displayList = displayVector.toArray((new String[0]));
		displayListPos = displayPos.toArray(new Integer[0]);
		setListAdapter(new StoreListAdapter());
		System.gc();
	}
	 String[] _favStores;
	 /**
	  * Reads favourites as one comma-separated string of store ids. For example, "12,40" becomes
	  * {"12","40"}. A value of length 0 or 1, including the "" default, becomes a one-element
	  * array holding that value. If an exception is thrown, it is printed and _favStores keeps its
	  * previous value.
	  */
	 public void getPrefs(){
			try {
				
				
				SharedPreferences favoriteStoreSettings = PreferenceManager.getDefaultSharedPreferences(this);
				String favStores = favoriteStoreSettings.getString("favStoreArray", "");
				
				if(favStores.length()>1){
					_favStores = favStores.split(",");
				}
				else{
					_favStores = new String[] { favStores };
				}
				

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	 
	 
	class StoreListAdapter extends ArrayAdapter<Object> {

		public StoreListAdapter() {
			// The adapter is bound to whatever displayList refers to at construction time, so
			// replacing the field later does not change an existing adapter.
			super(DiningList.this, R.layout.store_list_cell, displayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// A new row is inflated on every call; convertView is not reused.
			View row = getLayoutInflater().inflate(R.layout.store_list_cell, parent, false);
			TextView label = (TextView) row.findViewById(R.id.cName);
			ImageView iv = (ImageView) row.findViewById(R.id.heartIcon);
			ImageView ivPromo = (ImageView) row.findViewById(R.id.promoIcon);
			String name = displayList[position];
			label.setText(name);
			label.setTextSize(16);
			int storeIndex = displayListPos[position];
			if (_favStores != null) {
				System.out.println("There are favStores");
				boolean favFound = false;
				for (int y = 0; y < _favStores.length; y++) {
					// "favStore" is a store_id; compare it with the id
					// of the store at this row's position and show the
					// heart if it matches, else hide the heart
					System.out.println("favStore " + _favStores[y]);

					System.out.println("id " + appDelegate.getStoreManager()._id[storeIndex]);
					// A match ends the loop by pushing y to the array length. favFound stops the
					// check just below from hiding the heart within that same pass. Each earlier
					// non-matching id hides it, so the heart stays visible only when some id
					// equals the store's id.
					if (appDelegate.getStoreManager()._id[storeIndex].equals(_favStores[y])) {
						iv.setVisibility(View.VISIBLE);
						y = _favStores.length;
						favFound = true;

					}
					if (!favFound) {
						iv.setVisibility(View.INVISIBLE);
					}
				}

			} else {
				iv.setVisibility(View.INVISIBLE);
			}
			// The promo value is numeric. Any positive value shows the promo icon. Zero or below
			// uses GONE rather than INVISIBLE, so the icon takes no space in the row.
			if(appDelegate.getStoreManager()._promoMessage[storeIndex]>0){
				ivPromo.setVisibility(View.VISIBLE);
			}
			else ivPromo.setVisibility(View.GONE);
			return row;
		}

	}

}
