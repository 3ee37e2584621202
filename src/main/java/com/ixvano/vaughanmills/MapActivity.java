/*
 * Shows a scrollable floor map of stores in which pins are drawn as views inside pinContainer, and
 * pinContainer sits in container, which touch drags pan. Store pins, the single you-are-here flag,
 * parking lot pins and amenity icons are placed by giving each view left and top padding measured
 * in map pixels. Pin state lives in the application object (appDelegate), so the stored store
 * names, their coordinates, the pin views by name and whereX/whereY outlive this screen, and each
 * onResume draws them again from the intent extras and those lists. An overlay holds a searchable
 * store list and an amenities list. segmentIndex decides whether a tapped store becomes a store
 * pin or moves the you-are-here flag, and a tapped amenity replaces every pin with that amenity's
 * icons.
 */
package com.ixvano.vaughanmills;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class MapActivity extends MallActivity{
	    /**
	     * Store catalogue: _shortName, _x_coordinate and _y_coordinate are read as parallel arrays
	     * indexed by the same position, and getParking supplies lot pins.
	     */
	    StoreManager sMgr = null;
	    /**
	     * Scrolled by onTouchEvent and by every add method to pan the map; pinContainer below
	     * holds the pin views themselves.
	     */
	    private RelativeLayout container;
	    ListView lv;
	    ListView amenitieslv;
	    private RelativeLayout pinContainer;
		/**
		 * Application-wide object, so its _stores, _xcoord, _ycoord, mPinCollection, whereX and
		 * whereY survive this activity being closed and reopened.
		 */
		TECAppDelegate appDelegate;
		/**
		 * Created once in onCreate and only repositioned afterwards; whereamiflag records whether
		 * it is already a child of pinContainer.
		 */
		ImageView flag; //global imageview to easily add myLocation
		public GoogleAnalytics mGaInstance;
		public Tracker mGaTracker;
		/**
		 * Last touch point, which ACTION_MOVE compares with the new point to get the drag
		 * distance.
		 */
		private int currentX, currentY; 
		ImageButton findStore, where, amenities, legend;
		RelativeLayout whereLayout;
		LinearLayout searchLayout;
		ImageView legendImage;
		ScrollView legendScrollView;
		TextView wHelpText;
		RelativeLayout whereHelpLayout;
		EditText searchBox;
		
		/**
		 * These three flags and directCall are read from the intent extras on every onResume.
		 */
		boolean whereamicall;
		boolean fromStoreDetails;
		boolean parking;
		/**
		 * Names shown in the store list; displayListPos holds, at the same index, that name's
		 * position in the sMgr arrays, so a filtered row can still find its coordinates.
		 */
		String[] displayList = null;
		/**
		 * Order matters: list position pos indexes this array, amenitycoords and amenityicons
		 * alike.
		 */
		String[] amenitiesList = {	"Washrooms","Family Washrooms","Strollers","Automated Teller Machine","Guest Services",
									"York Regional Police","Telephones","TDD Telephone","Lockers", "Beverage Vending", "Tour Bus Departure"};
		/**
		 * Each row is a flat run of x,y pairs in unscaled map units, so its length must be even;
		 * markAmenities scales them, e.g. guest services {860,340} lands at 75+860*1.5=1365,
		 * 340*1.5=510.
		 */
		Integer[][] amenitycoords = {
				{261,296,639,293,739,299,1095,286},//washroom
				{639,276,740,316},	//family washroom
				{344,178,621,193,1177,198,384,399,759,390,1078,389},//stroller
				{247,227,640,227,979,227,383,372,741,357,1111,336},//atm
				{860,340},//guest services
				{1188,274},//yrp
				{344,161,424,210,281,297,384,418,453,385,621,186,639,260,740,333,759,409,828,376,827,206,1009,251,1076,408,1113,287,1177,181},//telephones
				{882,343},	//TDD telephone
				{384,454,345,124,621,139,759,445,1076,444,1177,143},   //lockers
				{243,297,345,142,383,433,562,347,541,246,622,157,759,426,1032,336,1075,426,1178,161}, //beverage vending
				{803,463}//tour bus
				};
		/**
		 * Icon for each amenity, in the same order as amenitiesList.
		 */
		Integer[] amenityicons = {R.drawable.legend_washroom,
									R.drawable.legend_famwashroom,
									R.drawable.legend_stroller,
									R.drawable.legend_atm,
									R.drawable.legend_service,
									R.drawable.legend_security,
									R.drawable.legend_phone,
									R.drawable.legend_tddphone,
									R.drawable.legend_locker,
									R.drawable.legend_beverage,
									R.drawable.legend_tourbus
									};
		Integer[] displayListPos = null;
		/**
		 * True while flag is attached to pinContainer; removeAllPins sets it back to false.
		 */
		boolean whereamiflag = false;
		   /**
		    * Scratch buffers that sortList fills and then copies into displayList and
		    * displayListPos.
		    */
		   Vector<String> displayVector = new Vector<String>();
		   Vector<Integer> displayPos = new Vector<Integer>();
		 /**
		  * 0 = find a store, 1 = where am I, 2 = amenities or legend; it decides what a store-list
		  * tap does and which list pressSearch shows or hides.
		  */
		 int segmentIndex = 0;
	 /**
	  * Gets each store pin image and label that addStoreToMap adds.
	  */
	 Vector<View> _pins = new Vector<View>();
	// Parking lot pins of this screen, taken off before each resume draws them again.
	Vector<View> _lotPins = new Vector<View>();
	/**
	 * Width over 320 pixels selects the density-scaled pin offsets; otherwise fixed pixel offsets
	 * are used.
	 */
	Display display;
	
	//This variable is for grabbing the entered search string.
	String searchString;
	/**
	 * Kept in a field so setupSearch can detach the watcher it added on the previous resume.
	 */
	TextWatcher searchWatcher;
	
	/**
	 * When true, onResume skips getCoords, so no store from the extras is added.
	 */
	boolean directCall;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the next line calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_layout_new);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        container = (RelativeLayout) findViewById(R.id.map_container);
        pinContainer = (RelativeLayout) findViewById(R.id.pin_container);
        appDelegate = (TECAppDelegate) this.getApplicationContext();
        sMgr = appDelegate.getStoreManager();
        
        displayList = sMgr._shortName;
        lv = (ListView) findViewById(R.id.storeList2);
        lv.setFastScrollEnabled(true);
        amenitieslv = (ListView) findViewById(R.id.amenitiesList);
        amenitieslv.setFastScrollEnabled(true);
        displayList = new String[0];
  		displayListPos = new Integer[0];
  		// sortList(0) fills both arrays with every short name in catalogue order and sets a list
  		// adapter; setupList then sets the adapters again and wires the tap listeners.
  		sortList(0);
        setupList();
        findStore = (ImageButton) findViewById(R.id.findStore);
        where = (ImageButton) findViewById(R.id.whereAmI);
        amenities = (ImageButton) findViewById(R.id.amenities);
        legendImage = (ImageView) findViewById(R.id.legendimage);
        legendScrollView = (ScrollView) findViewById(R.id.legendScrollView);
        whereLayout = (RelativeLayout) findViewById(R.id.whereAmILayout);
        whereHelpLayout = (RelativeLayout) findViewById(R.id.whereHelpLayout);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        searchBox = (EditText) findViewById(R.id.input_search_query);
        wHelpText = (TextView) findViewById(R.id.whereHelpText);
        // A single view reused for every you-are-here placement; addWhereToMap only moves it.
        flag = new ImageView(this);
		flag.setImageResource(R.drawable.you_are_here_pin);
        
		TextView tV = (TextView) findViewById (R.id.textView1);
        Typeface tf = Typeface.createFromAsset(tV.getContext().getAssets(), "fonts/crawmodernregular.ttf");
        tV.setTypeface(tf);
		// Tracker used by onResume and the button handlers to send screen views.
		mGaInstance =  GoogleAnalytics.getInstance(this);
		mGaTracker =  mGaInstance.getTracker("UA-XXXXXXXX-X");
	}
	
	/**
	 * Clearing the text fires the search watcher, which restores the full store list; the keyboard
	 * is hidden only when the view has a window token, i.e. is attached.
	 */
	public void pressCancel(View v){
		searchBox.setText("");
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder iBinder = v.getApplicationWindowToken();
		if(iBinder!=null){
		mgr.hideSoftInputFromWindow(iBinder,0);
		}
	}
	
	@Override
	public void onStart(){
		
		super.onStart();
		}

	@Override
	protected void onResume(){
		// Order: restore the you-are-here flag, draw parking lots, choose the mode, place a
		// store-details flag, add the requested store, redraw every stored store, then reattach
		// the search watcher.
		super.onResume();
		mGaTracker.sendView("DIRECTORY MAP");
		 Bundle extras = getIntent().getExtras();
		 
		 directCall = extras.getBoolean("directCall");
		    whereamicall = extras.getBoolean("whereAmIcall");
		    fromStoreDetails = extras.getBoolean("fromStoreDetails");
		    parking = extras.getBoolean("parking");
		 	// A negative whereX means no flag is set; removeAllPins writes -1.
		 	if(appDelegate.whereX>=0)
		 		addWhereToMap(appDelegate.whereX, appDelegate.whereY);
		 	if(parking){
		 		System.out.println("Parking Enabled");
		 		placeParkingPinsOnMap();
		 		
		 	}
		 	
		 	// Opens the overlay in where-am-I mode, so the next store tap moves the you-are-here
		 	// flag.
		 	if(whereamicall){
		 		pressSearch(null);
	    		pressWhereAmI(null);
	    		segmentIndex = 1;
	    		
	        }
		 	else{
		 		segmentIndex = 0;
		 		 
		 	}
		 	
		 	//selecting the appropriate button based on which activity called mapactivity
		 	if(whereamicall){
		 		findStore.setSelected(false);
		 		where.setSelected(true);
		 	}
		 	else{
		 		findStore.setSelected(true);
		 		where.setSelected(false);
		 	}
		 	
		 	//Adding pin if we came from a store details screen
		 	if(fromStoreDetails){
		 		int xcoord = extras.getInt("x_coord");
		 		int ycoord = extras.getInt("y_coord");
		 		addWhereToMap(xcoord, ycoord);
		 	}
		 	
		 	// Adds the store named in the extras to the shared lists, or scrolls to it if it is
		 	// already there.
		 	if(!directCall)
	    		this.getCoords();
		 	
		 	// Each addStoreToMap call first removes an earlier pin of that name, so repeated
		 	// resumes do not stack copies; each call also scrolls, so the map ends centred on the
		 	// last store in the list.
		 	for(int x = 0; x<appDelegate._stores.size();x++){
				boolean greater = false;
				String storeRawName = appDelegate._stores.elementAt(x);
				// greater (name over 10 characters) only changes the label offset on narrow
				// screens.
				if(storeRawName.length()>10){
					greater = true;
				}
				// A name longer than 18 characters becomes its first 16 characters plus "...", 19
				// in all; e.g. a 25-character name keeps characters 0 to 15.
				if(storeRawName.length()>18){
					char[] storeChars = new char[19];
					storeChars = storeRawName.substring(0, 19).toCharArray();
					storeChars[16] = '.';
					storeChars[17] = '.';
					storeChars[18] = '.';
					storeRawName = new String(storeChars);
				}
				addStoreToMap(appDelegate._xcoord.elementAt(x), appDelegate._ycoord.elementAt(x), appDelegate._stores.elementAt(x),greater);

			}
		 	
		 	System.out.println("XCOORD: "+getIntent().getExtras().getInt("x_coord")+"   YCOORD: "+getIntent().getExtras().getInt("y_coord"));
		 	
		 	setupSearch();
	}
	
	public void setupSearch(){
		
		// Called on every resume: the watcher of the last resume goes first, so one keystroke filters once.
		searchBox.removeTextChangedListener(searchWatcher);
		// The new watcher is stored as it is attached, so the next call to setupSearch can remove
		// exactly this one.
		searchBox.addTextChangedListener(searchWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// When user changed the Text
				searchString =  ""+s.toString();
				if(searchString.equals("")){
					sortList(0);
				}
				else{
					sortList(1);
				  }
				
			}

			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
	}
	
	/**
	 * Type 0 lists every short name; type 1 keeps only names containing searchString ignoring
	 * case; any other type leaves the list empty.
	 */
	private void sortList(int type){
		
		displayVector.clear();
		displayPos.clear();
		
		if(type==0){
			for(int x =0; x<sMgr._shortName.length;x++){
				displayPos.add(x);
				displayVector.add(sMgr._shortName[x]);
				}
		}
		else if(type==1){
			for(int x =0; x<sMgr._shortName.length;x++){
				// Names shorter than the query are skipped outright, since they cannot contain it.
				if(sMgr._shortName[x].length()>=searchString.length()){
					// The test inside does not depend on y, so a match adds the name once and
					// breaks, and a miss repeats the same test; for example "BOOK" matches
					// "Bookshop" on the first pass.
					for(int y = 0;y<searchString.length();y++)
					{
					if(sMgr._shortName[x].toLowerCase().contains(searchString.toLowerCase()))
					{
						displayPos.add(x);
						displayVector.add(sMgr._shortName[x]);
						break;
					}
					}
				}
			}
		}
		 // Both arrays are rebuilt together, and a new adapter is made because SubStoreListAdapter
		 // builds its letter index from displayList when it is constructed.
		 displayList = displayVector.toArray(new String[0]);
		 displayListPos = displayPos.toArray(new Integer[0]);
			lv.setAdapter(new SubStoreListAdapter());
			System.gc();
	}
	
	/**
	 * Draws a pin for each store in the shared lists, the same loop onResume runs.
	 */
	public void placePinsOnMap(){
		System.out.println("placepinsonmap!");
        for(int x = 0; x<appDelegate._stores.size();x++)
		  {
        	boolean greater = false;
			String storeRawName = appDelegate._stores.elementAt(x);
			if(storeRawName.length()>10){
				greater = true;
			}
			if(storeRawName.length()>18){
				char[] storeChars = new char[19];
				storeChars = storeRawName.substring(0, 19).toCharArray();
				storeChars[16] = '.';
				storeChars[17] = '.';
				storeChars[18] = '.';
				storeRawName = new String(storeChars);
			}
			addStoreToMap(appDelegate._xcoord.elementAt(x), appDelegate._ycoord.elementAt(x), appDelegate._stores.elementAt(x),greater);
          }
        
	}
	
	public void placeParkingPinsOnMap(){
		
		Bundle extras = getIntent().getExtras();
		// getParking returns rows indexed by column: row 0 holds names, and rows 1 and 2 hold x
		// and y as strings.
		String[][] parking = sMgr.getParking(extras.getString("store_id"));
		// Lot pins are not kept by name, so the ones from the last resume are removed here before
		// drawing again.
		for(View pin : _lotPins)
			pinContainer.removeView(pin);
		_lotPins.clear();
		for(int x =0; x<parking[0].length;x++){
			
			boolean greater = false;
			String storeRawName = parking[0][x];
			if(storeRawName.length()>10){
				greater = true;
			}
			if(storeRawName.length()>18){
				char[] storeChars = new char[19];
				storeChars = storeRawName.substring(0, 19).toCharArray();
				storeChars[16] = '.';
				storeChars[17] = '.';
				storeChars[18] = '.';
				storeRawName = new String(storeChars);
			}
			// Integer.valueOf parses the coordinate strings and throws NumberFormatException on
			// text that is not a number.
			addParkingLotToMap(Integer.valueOf(parking[1][x]), Integer.valueOf(parking[2][x]), storeRawName, greater);
		}
	}
	
	/**
	 * Reads store_name, x_coord and y_coord from the extras; the truncated name is what is
	 * compared and stored.
	 */
	private void getCoords(){
		boolean greater = false;
	 	Bundle extras = getIntent().getExtras();
	 	System.out.println("XCOORD: "+getIntent().getExtras().getInt("x_coord")+"   YCOORD: "+getIntent().getExtras().getInt("y_coord"));
	 	String storeRawName = extras.getString("store_name");
		if(storeRawName.length()>10){
			greater = true;
		}
		if(storeRawName.length()>18){
			char[] storeChars = new char[19];
			storeChars = storeRawName.substring(0, 19).toCharArray();
			storeChars[16] = '.';
			storeChars[17] = '.';
			storeChars[18] = '.';
			storeRawName = new String(storeChars);
		}

		
	    int xcoord = extras.getInt("x_coord");
	    int ycoord = extras.getInt("y_coord");
	    // In parking mode the store is drawn but not stored, so the redraw loop in onResume does
	    // not draw it a second time.
	    if(!isStoreOnMap(storeRawName)){
	    	if(!parking){
	    		appDelegate._stores.add(storeRawName);
	    	appDelegate._xcoord.add(xcoord);
	    	appDelegate._ycoord.add(ycoord);
	    	}
	    	addStoreToMap(xcoord, ycoord, storeRawName,greater);
	    }
	    else{
	    	// Fixed pixel offsets, the same ones the wide branch of addWhereToMap uses.
	    	container.scrollTo(xcoord-250, ycoord-475);//centering the scrollview on stores we are clicking on
	    	}
		}
	     
	/**
	 * pos is the store's index in the sMgr arrays; storeName is normally sMgr._shortName[pos].
	 */
	public void fullAddStore(String storeName,int pos){
				System.out.println("fulladdStoreToMap!");
				boolean greater = false;
		
				String storeRawName = storeName;
				if(storeRawName.length()>10){
					greater = true;
				}
				if(storeRawName.length()>18){
					char[] storeChars = new char[19];
					storeChars = storeRawName.substring(0, 19).toCharArray();
					storeChars[16] = '.';
					storeChars[17] = '.';
					storeChars[18] = '.';
					storeRawName = new String(storeChars);
				}
			    int xcoord = sMgr._x_coordinate[pos];
			    int ycoord = sMgr._y_coordinate[pos];
			    System.out.println("Store Name:"+storeRawName+"XCOORD: "+xcoord+"   YCOORD: "+ycoord);
			    // A new store is appended to the shared lists and drawn; a known one is redrawn
			    // instead.
			    if(!isStoreOnMap(storeRawName)){
			    	appDelegate._stores.add(storeRawName);
			    	appDelegate._xcoord.add(xcoord);
			    	appDelegate._ycoord.add(ycoord);
			    	addStoreToMap(xcoord, ycoord, storeRawName,greater);
			    }
			    else{
			    	for(int x =0;x<appDelegate._stores.size();x++){
						// The Integer from the list unboxes, so the x values are compared by
						// value; both name and x must match.
						if(appDelegate._stores.get(x).equals(storeRawName)&&appDelegate._xcoord.get(x)==xcoord){
							pinContainer.removeView(appDelegate.mPinCollection.get(storeRawName).pinImage);
							pinContainer.removeView(appDelegate.mPinCollection.get(storeRawName).pinText);
							
							addStoreToMap(xcoord, ycoord, storeRawName,greater);
			    		}
			    	}
			    
			    }
	}
	

	/**
	 * Scales a length laid out for a screen screenWidth pixels wide at 160 dpi to this device:
	 * (int)(160/screenWidth*actualPadding) times density. E.g. getPadding(240,94) is 62.67,
	 * truncated to 62, then 124 at density 2.0. The truncation happens before scaling, so the
	 * rounding loss is multiplied.
	 */
	public int getPadding( float screenWidth, float actualPadding){
		float screenWidthCompat = screenWidth;
		float actualPaddingCompat = actualPadding;
		float densityOfCompatibleResolution = 160;
		float densityCurrentResolution = getResources().getDisplayMetrics().density;
		int pixelsForMDPI = (int)(densityOfCompatibleResolution/screenWidthCompat*actualPaddingCompat);
		return (int) (pixelsForMDPI * densityCurrentResolution);
	}
	 public void addStoreToMap(int xcoord, int ycoord, String storeName,boolean greater){
				// A pin already drawn under this name (by an earlier resume, or by getCoords just
				// before the resume redraws every stored store) is taken off, so each store shows once.
				MapPinGroup shown = appDelegate.mPinCollection.get(storeName);
				if(shown!=null){
					pinContainer.removeView(shown.pinImage);
					pinContainer.removeView(shown.pinText);
				}
				// Wide screens use density-scaled offsets; narrow ones use fixed pixels.
				if(display.getWidth()>320){
				int pinHeight = this.getPadding(240, 94);
				int pinBoxWidth = this.getPadding(240, 194);
				int pinTextMargin = this.getPadding(240, 15);
				ImageView flag = new ImageView(this);
				flag.setImageResource(R.drawable.pin_and_box);
				// Views go into pinContainer with default layout params at its top-left, so left
				// and top padding are what place the drawable at the store's map point.
				flag.setPadding(xcoord-getPadding(240,97), ycoord-pinHeight, 0, 0);
				TextView storeTxt = new TextView(this);
				storeTxt.setText(storeName);
				storeTxt.setLines(1);
				storeTxt.setTextSize(12);
				storeTxt.setGravity(Gravity.LEFT);
				storeTxt.setTextColor(Color.WHITE);
				
				// centre the label inside the pin box
				int textLength = this.getPadding(240, (storeName.length()*12));
				int leftTextPadding = (pinBoxWidth-textLength)/2;
				if(leftTextPadding<0)
					leftTextPadding = 0;
				leftTextPadding+=pinTextMargin;
				storeTxt.setPadding(xcoord-getPadding(240,97)+leftTextPadding, ycoord-getPadding(240,82), 0, 0);
				pinContainer.addView(flag);
				pinContainer.addView(storeTxt);
				// Scrolls so the new pin sits away from the top-left corner of the visible map.
				container.scrollTo(xcoord-this.getPadding(240, 200), ycoord-getPadding(240, 120));
				_pins.add(flag);
				_pins.add(storeTxt);
				MapPinGroup tempMapPinGroup = new MapPinGroup();
				tempMapPinGroup.pinImage = flag;
				tempMapPinGroup.pinText = storeTxt;
				// Keyed by the shown name; the views of an earlier pin with that name were removed above.
				appDelegate.mPinCollection.put(storeName, tempMapPinGroup);
				}else{
					// greater picks a 43-pixel or a 22-pixel label shift; this branch does not
					// centre the label.
					int txtPos1 = 22;
					int txtPos2 = 43;
					ImageView flag = new ImageView(this);
					flag.setImageResource(R.drawable.pin_and_box);
					flag.setPadding(xcoord-65, ycoord-65, 0, 0);
					TextView storeTxt = new TextView(this);
					storeTxt.setText(storeName);
					storeTxt.setTextSize(12);
					storeTxt.setGravity(Gravity.LEFT);
					storeTxt.setTextColor(Color.WHITE);
					if(greater)
						storeTxt.setPadding(xcoord-txtPos2, ycoord-57, 0, 0);
					else
						storeTxt.setPadding(xcoord-txtPos1, ycoord-57, 0, 0);
					pinContainer.addView(flag);
					pinContainer.addView(storeTxt);
					container.scrollTo(xcoord-170, ycoord-250);
					_pins.add(flag);
					_pins.add(storeTxt);
					MapPinGroup tempMapPinGroup = new MapPinGroup();
					tempMapPinGroup.pinImage = flag;
					tempMapPinGroup.pinText = storeTxt;
					// Keyed by the name as shown, so fullAddStore and the next addStoreToMap can
					// find these views again.
					appDelegate.mPinCollection.put(storeName, tempMapPinGroup);
				}
	}
	/**
	 * Built like a store pin but with the parking drawable; the views are kept only in _lotPins,
	 * not in mPinCollection, so only placeParkingPinsOnMap takes them off.
	 */
	public void addParkingLotToMap(int xcoord, int ycoord, String storeName,boolean greater){
		if(display.getWidth()>320){
		    int txtPos1 = this.getPadding(240, 22);
		    int txtPos2 = this.getPadding(240, 78);
			ImageView flag = new ImageView(this);
			flag.setImageResource(R.drawable.pin_parking_and_box);
			flag.setPadding(xcoord-this.getPadding(240, 100), ycoord-this.getPadding(240, 94), 0, 0);
			TextView storeTxt = new TextView(this);
			storeTxt.setText(storeName);
			storeTxt.setLines(1);
			storeTxt.setTextSize(12);
			storeTxt.setGravity(Gravity.LEFT);
			storeTxt.setTextColor(Color.WHITE);
			
			// Same centring as addStoreToMap: label width estimated as 12 units per character,
			// centred in a 194-unit box and clamped at 0.
			int textLength = this.getPadding(240, (storeName.length()*12));
			int pinBoxWidth = this.getPadding(240, 194);
			int leftTextPadding = (pinBoxWidth-textLength)/2;
			if(leftTextPadding<0)
				leftTextPadding = 0;
			leftTextPadding+=this.getPadding(240, 15);
			storeTxt.setPadding(xcoord-getPadding(240,97)+leftTextPadding, ycoord-getPadding(240,82), 0, 0);
			pinContainer.addView(flag);
			pinContainer.addView(storeTxt);
			_lotPins.add(flag);
			_lotPins.add(storeTxt);
			container.scrollTo(xcoord-250, ycoord-475);
		}else{
			int txtPos1 = 22;
			int txtPos2 = 43;
			ImageView flag = new ImageView(this);
			flag.setImageResource(R.drawable.pin_parking_and_box);
			flag.setPadding(xcoord-65, ycoord-65, 0, 0);
			TextView storeTxt = new TextView(this);
			storeTxt.setText(storeName);
			storeTxt.setTextSize(12);
			storeTxt.setGravity(Gravity.LEFT);
			storeTxt.setTextColor(Color.WHITE);
			if(greater)
				storeTxt.setPadding(xcoord-txtPos2, ycoord-57, 0, 0);
			else
				storeTxt.setPadding(xcoord-txtPos1, ycoord-57, 0, 0);
			pinContainer.addView(flag);
			pinContainer.addView(storeTxt);
			_lotPins.add(flag);
			_lotPins.add(storeTxt);
			container.scrollTo(xcoord-170, ycoord-250);
		}
}
	 
	 /**
	  * Moves the one flag view; it is added to pinContainer only the first time, and the position
	  * is saved in appDelegate so the next onResume puts it back.
	  */
	 public void addWhereToMap(int xcoord, int ycoord){
		 float scale = getResources().getDisplayMetrics().density;
		 if(display.getWidth()>320){
			flag.setPadding(xcoord-this.getPadding(240, 100), ycoord-this.getPadding(240, 97), 0, 0);
			if(!whereamiflag){
				pinContainer.addView(flag);
				whereamiflag = true;
			}
			else{
				flag.invalidate();
			}
			// This raises the flag only above views present now; pins added later, such as the
			// store pins onResume draws after this, are drawn above it.
			flag.bringToFront();
			appDelegate.whereX = xcoord;
			appDelegate.whereY = ycoord;
			container.scrollTo(xcoord-250, ycoord-475);
		 }
         else{
			flag.setPadding(xcoord-65, ycoord-65, 0, 0);
			if(!whereamiflag){
				pinContainer.addView(flag);
				whereamiflag = true;
			}
			else{
				flag.invalidate();
			}
			flag.bringToFront();
			appDelegate.whereX = xcoord;
			appDelegate.whereY = ycoord;
			container.scrollTo(xcoord-170, ycoord-250);
        }
	 }
	 
	 /**
	  * pos picks the icon; arrayindex is this pair's offset in the coordinate row, and only the
	  * first pair (0) saves whereX/whereY and scrolls, so a later onResume puts the you-are-here
	  * flag at the first icon.
	  */
	 public void addAmenityToMap(int xcoord, int ycoord, int pos, int arrayindex){
		 float scale = getResources().getDisplayMetrics().density;
		 ImageView amenityflag = new ImageView(this);
		 amenityflag.setImageResource(amenityicons[pos]);
		 if(display.getWidth()>320){
			 // 65 dp converted to pixels and rounded; e.g. at density 2.0 it is 130.5+0.5,
			 // truncated to 131, so the left padding is x-131+30.
			 int padding = (int) (65 * scale + 0.5f);
			 	amenityflag.setPadding(xcoord-padding+30, ycoord-20, 0, 0);
				pinContainer.addView(amenityflag);
				amenityflag.bringToFront();
				if(arrayindex==0){
					appDelegate.whereX = xcoord;
					appDelegate.whereY = ycoord;
					container.scrollTo(xcoord-250, ycoord-475);
				}
		 }
		 else{
			 	amenityflag.setPadding(xcoord-35, ycoord-20, 0, 0);
				pinContainer.addView(amenityflag);
				amenityflag.bringToFront();
				if(arrayindex==0){
					appDelegate.whereX = xcoord;
					appDelegate.whereY = ycoord;
					container.scrollTo(xcoord-170, ycoord-250);
				}
		 }
	 }
	 
	 /**
	  * Linear search by exact name; setting x to the size ends the loop at the first match.
	  */
	 private boolean isStoreOnMap(String storeRawName){
		boolean result = false;
		 for(int x =0;x<appDelegate._stores.size();x++){
				if(appDelegate._stores.get(x).equals(storeRawName)){
					result = true;
					x = appDelegate._stores.size();
				}
			}
			return result;
		}
	 
	 @Override
	 public boolean onTouchEvent(MotionEvent event){
			// Returning true for ACTION_DOWN is what keeps the rest of the gesture arriving here;
			// ACTION_MOVE leaves this false.
			boolean consumed = false;//whether this touch event is consumed by the activity
		   switch ( event.getAction() ){
		        case MotionEvent.ACTION_DOWN : 
		        {
		                currentX = (int) event.getX();
		                currentY = (int) event.getY();
		                consumed = true;
		                break;
		        }
		        case MotionEvent.ACTION_MOVE : 
		        {
		        	int scrollx = container.getScrollX();
		        	int scrolly = container.getScrollY();
		        	// Allowed scroll range is x from -100 to 1920 and y from -150 to 865; outside
		        	// it, one axis is set 5 pixels back inside and this move is not applied. E.g.
		        	// scrollX 1930 becomes 1915. Only the first out-of-range axis found is
		        	// corrected per event.
		        	if(scrollx<-100||scrollx>1920||scrolly<-150||scrolly>865){
		        		// out of bounds: pull the map back inside the limits
		        		if(scrollx>=1920)
		        			container.scrollTo(1915, scrolly);
		        		else if(scrollx<=-100)
		        			container.scrollTo(-95, scrolly);
		        		else if(scrolly<=-150)
		        			container.scrollTo(scrollx, -145);
		        		else if(scrolly>=865)
		        			container.scrollTo(scrollx, 860);
		        		break;
		        	}
		            int x2 = (int)event.getX();
		            int y2 = (int)event.getY();
		            // The map follows the finger: a 20-pixel drag to the right gives scrollBy(-20,
		            // 0).
		            container.scrollBy(currentX-x2, currentY-y2);
		            currentX = x2;
		            currentY = y2;
		            break;
		        }
		        case MotionEvent.ACTION_UP : 
		        {
		        	consumed = true;
			        break;
		        }
			}
			return consumed;
	    }
	 /**
	  * Mode 0: a store tap in the list then adds a store pin.
	  */
	 public void findStore(View v){
		 segmentIndex = 0;
			findStore.setSelected(true);
			where.setSelected(false);
			amenities.setSelected(false);
			wHelpText.setText("Select a store you would like to find.");
			legendImage.setVisibility(View.INVISIBLE);
			legendScrollView.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.VISIBLE);
			amenitieslv.setVisibility(View.INVISIBLE);
	 }
	 /**
	  * Mode 1: a store tap then moves the you-are-here flag to that store.
	  */
	 public void pressWhereAmI(View v){
		 segmentIndex = 1;
			findStore.setSelected(false);
			where.setSelected(true);
			amenities.setSelected(false);
			wHelpText.setText("Select the store near your location.");
			legendImage.setVisibility(View.INVISIBLE);
			legendScrollView.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.VISIBLE);
			amenitieslv.setVisibility(View.INVISIBLE);
	 }
	 /**
	  * Mode 2 shows the amenities list and opens the whole overlay directly rather than toggling
	  * it.
	  */
	 public void pressAmenitiesList(View v){
		mGaTracker.sendView("Map Amenities");
		 segmentIndex = 2;
			findStore.setSelected(false);
			where.setSelected(false);
			amenities.setSelected(true);
			wHelpText.setText("Select the amenity you want to find.");
			whereLayout.setVisibility(View.VISIBLE);
			whereHelpLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
			lv.setVisibility(View.INVISIBLE);
			amenitieslv.setVisibility(View.VISIBLE);
	 }
	 /**
	  * Also sets mode 2, so pressSearch afterwards treats it like amenities; the buttons change
	  * image rather than selected state.
	  */
	 public void pressLegend(View v){
		segmentIndex = 2;
		// No id names the legend button, so it is taken from the press.
		legend = (ImageButton) v;
		findStore.setImageResource(R.drawable.button_find_a_store);
		where.setImageResource(R.drawable.button_where_am_i);
		legend.setImageResource(R.drawable.button_legend_selected);
		legendImage.setVisibility(View.VISIBLE);
		legendScrollView.setVisibility(View.VISIBLE);
		lv.setVisibility(View.INVISIBLE);
	 }
	 public void pressSearch(View v){
		 // The search is cleared and the keyboard hidden before anything else, so the list is
		 // whole when shown again.
		 this.pressCancel(this.findViewById(android.R.id.content));
		 mGaTracker.sendView("Map Overlay");
		// whereLayout's visibility decides whether this call closes or opens the overlay;
		// searchLayout is toggled on its own below.
		if(whereLayout.getVisibility()==View.VISIBLE){
			whereLayout.setVisibility(View.INVISIBLE);
			whereHelpLayout.setVisibility(View.INVISIBLE);
			// The mode decides which list is hidden or shown.
			if((segmentIndex==0)||(segmentIndex==1))
				lv.setVisibility(View.INVISIBLE);
			else
				amenitieslv.setVisibility(View.INVISIBLE);
			legendImage.setVisibility(View.INVISIBLE);
			legendScrollView.setVisibility(View.INVISIBLE);
			}
		else{
			if((segmentIndex==0)||(segmentIndex==1)){
				lv.setVisibility(View.VISIBLE);
				amenitieslv.setVisibility(View.INVISIBLE);
				}
			else{
				amenitieslv.setVisibility(View.VISIBLE);
				legendScrollView.setVisibility(View.INVISIBLE);
				legendImage.setVisibility(View.INVISIBLE);
			}
			whereLayout.setVisibility(View.VISIBLE);
			whereHelpLayout.setVisibility(View.VISIBLE);
			}
		if(searchLayout.getVisibility()==View.VISIBLE){
			searchLayout.setVisibility(View.INVISIBLE);
			}
		else{
			searchLayout.setVisibility(View.VISIBLE);
			}
	 }
	 /**
	  * pressSearch toggles, so if the overlay is already open this closes it while still switching
	  * to where-am-I mode.
	  */
	 public void pressInfo(View v){
		 	mGaTracker.sendView("Map WhereAmI");
		 	pressSearch(null);
		 	pressWhereAmI(null);
		 	segmentIndex = 1;
			findStore.setSelected(false);
			where.setSelected(true);
			amenities.setSelected(false);
	 }
	 /**
	  * Clears every pin view and the shared store lists; -1 makes onResume skip the you-are-here
	  * flag.
	  */
	 public void removeAllPins(View v){
		 pinContainer.removeAllViews();
		 appDelegate._stores.clear();
		 appDelegate._xcoord.clear();
		 appDelegate._ycoord.clear();
		 whereamiflag = false;
		 appDelegate.whereX = -1;
		 appDelegate.whereY = -1;
	 }
	 
	 /**
	  * All other pins are removed first, so only this amenity's icons remain.
	  */
	 public void markAmenities(int pos){
		 removeAllPins(null);
		 // coordinates are stored as x,y pairs
		 for(int x = 0;x<amenitycoords[pos].length;x+=2){
			 // x goes through as arrayindex; e.g. the first washroom pair (261,296) becomes
			 // floor(75+391.5)=466 and floor(444)=444.
			 addAmenityToMap((int)Math.floor(75+(((double)amenitycoords[pos][x])*1.5)), (int)Math.floor(((double)amenitycoords[pos][x+1])*1.5), pos, x);
		 }
		 
	 }
	 
	 /**
	  * The image and label of one store pin, stored in mPinCollection so both can be removed by
	  * name.
	  */
	 public class MapPinGroup{
		 ImageView pinImage;
		 TextView pinText;
	 }
	 public void setupList(){
		 lv.setAdapter(new SubStoreListAdapter());
		 lv.setOnItemClickListener(new OnItemClickListener() {
		        @Override
				public void onItemClick(AdapterView<?> parent, View view, int pos,
						long id){

		        	// Rows may be filtered, so the row position is mapped back to the catalogue
		        	// index.
		        	final int storeIndex = displayListPos[pos];
		        	// In mode 2 a store tap places nothing and only toggles the overlay below.
		        	if(segmentIndex==0)
		        		fullAddStore(sMgr._shortName[storeIndex],storeIndex);
		        	else if(segmentIndex==1)
		        		addWhereToMap(sMgr._x_coordinate[storeIndex], sMgr._y_coordinate[storeIndex]);
		        	// pressSearch toggles the overlay, closing it when it is showing, and clears
		        	// the search.
		        	pressSearch(view);
		        }
		    });
		 
		 	amenitieslv.setAdapter(new AmenitiesListAdapter());
		 	amenitieslv.setOnItemClickListener(new OnItemClickListener() {
			        @Override
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id){

			        	// Closes every overlay part directly instead of toggling, then draws the
			        	// icons.
			        	whereLayout.setVisibility(View.INVISIBLE);
			    		whereHelpLayout.setVisibility(View.INVISIBLE);
			    		legendImage.setVisibility(View.INVISIBLE);
			    		legendScrollView.setVisibility(View.INVISIBLE);
			    		searchLayout.setVisibility(View.INVISIBLE);
			    		lv.setVisibility(View.INVISIBLE);
			    		amenitieslv.setVisibility(View.INVISIBLE);
			    		markAmenities(pos);
			        }
			    });
	 }
	 /**
	  * Built over the displayList present at construction; the fast-scroll index maps each first
	  * letter to its first row.
	  */
	 class SubStoreListAdapter extends ArrayAdapter<Object>  implements
	    SectionIndexer  {
	      HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	      private String[] sections;
	      public SubStoreListAdapter(){
	        super(MapActivity.this, R.layout.store_list_cell2, displayList);
	        
	        // iterate backwards so each letter maps to its first position
	        int size = displayList.length;
	        for(int x =size-1; x>=0;x--){
	        	 String s =  displayList[x];
	        	 // E.g. ["Apple","Avenue","Bench"]: walking backwards, A is written at 1 and then
	        	 // 0, B at 2.
	        	 alphaIndexer.put(s.toUpperCase().substring(0, 1), x);
	        	  }
	        Set<String> sectionLetters = alphaIndexer.keySet();
	        //set to list
	        Iterator<String> it = sectionLetters.iterator();
	        
	        ArrayList<String> sectionList = new ArrayList<String>();
	        while (it.hasNext()) {
	            String key = it.next();
	            sectionList.add(key);
	        }
	        // HashMap keys have no order, so the letters are sorted before becoming the sections.
	        Collections.sort(sectionList);
	        // convert to string array
	        sections = new String[ sectionList.size() ];
	        sectionList.toArray( sections );
	      }

	      @Override
	      public Object[] getSections() {
	        return sections;
	      }      

	      @Override
	      public int getPositionForSection(int section) {
	    	  // Returns the first row whose name starts with that section's letter.
	    	  String letter = sections[section];
	    	  return alphaIndexer.get(letter);
	      }

	      @Override
	      public int getSectionForPosition(int position) {
	    	  // Scans from the last section down and returns the first whose start is at or before
	    	  // position; with the example above, position 1 skips B (starts at 2) and returns A.
	    	  for (int x = sections.length-1; x >=0; x--) {
	    		 if (position >= alphaIndexer.get(sections[x])) {
	              return x;
	            }
	    	  }
	    	  return 0;
	      }

	      @Override
	      public View getView(int position, View convertView, ViewGroup parent) {
	          StoreListViewHolder viewHolder;

	          // A recycled row reuses the holder in its tag instead of looking the label up again.
	          if (convertView == null) {

	              // inflate the layout
	              LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
	                  Context.LAYOUT_INFLATER_SERVICE);
	              convertView = inflater.inflate(R.layout.store_list_cell2, parent, false);

	              // set up the ViewHolder
	              viewHolder = new StoreListViewHolder();
	              viewHolder.label = (TextView) convertView.findViewById(R.id.catName2);
	              // store the holder with the view.
	              convertView.setTag(viewHolder);

	          } else {
	              // we've just avoided calling findViewById() on resource every time
	              // just use the viewHolder
	              viewHolder = (StoreListViewHolder) convertView.getTag();
	          }

	              // Reads the field rather than the adapter's own copy; sortList replaces both
	              // together, so they agree.
	              viewHolder.label.setText(displayList[position]);
	          return convertView;
	      }
	      
	      // The ViewHolder "holds" the individual UI elements
	      // In this case there is only a single TextView
	      private class StoreListViewHolder {
	          TextView label;
	      }
	 
	    }
	 
	 /**
	  * Same letter index over the fixed amenitiesList; as that list is not alphabetical, section
	  * starts are not in row order, e.g. A maps to row 3 and W to row 0.
	  */
	 class AmenitiesListAdapter extends ArrayAdapter<Object>  implements
	    SectionIndexer  {
	      HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	      private String[] sections;
	      public AmenitiesListAdapter(){
	        super(MapActivity.this, R.layout.store_list_cell2, amenitiesList);
	        
	        // iterate backwards so each letter maps to its first position
	        int size = amenitiesList.length;
	        for(int x =size-1; x>=0;x--){
	        	 String s =  amenitiesList[x];
	        	 alphaIndexer.put(s.toUpperCase().substring(0, 1), x);
	        	  }
	        Set<String> sectionLetters = alphaIndexer.keySet();
	        //set to list
	        Iterator<String> it = sectionLetters.iterator();
	        
	        ArrayList<String> sectionList = new ArrayList<String>();
	        while (it.hasNext()) {
	            String key = it.next();
	            sectionList.add(key);
	        }
	        Collections.sort(sectionList);
	        // convert to string array
	        sections = new String[ sectionList.size() ];
	        sectionList.toArray( sections );
	      }

	      @Override
	      public Object[] getSections() {
	        return sections;
	      }      

	      @Override
	      public int getPositionForSection(int section) {
	    	  String letter = sections[section];
	    	  return alphaIndexer.get(letter);
	      }

	      @Override
	      public int getSectionForPosition(int position) {
	    	  for (int x = sections.length-1; x >=0; x--) {
	    		 if (position >= alphaIndexer.get(sections[x])) {
	              return x;
	            }
	    	  }
	    	  return 0;
	      }

	      @Override
	      public View getView(int position, View convertView, ViewGroup parent) {
	          StoreListViewHolder viewHolder;

	          if (convertView == null) {

	              // inflate the layout
	              LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
	                  Context.LAYOUT_INFLATER_SERVICE);
	              convertView = inflater.inflate(R.layout.store_list_cell2, parent, false);

	              // set up the ViewHolder
	              viewHolder = new StoreListViewHolder();
	              viewHolder.label = (TextView) convertView.findViewById(R.id.catName2);
	              // store the holder with the view.
	              convertView.setTag(viewHolder);

	          } else {
	              // we've just avoided calling findViewById() on resource every time
	              // just use the viewHolder
	              viewHolder = (StoreListViewHolder) convertView.getTag();
	          }

	              viewHolder.label.setText(amenitiesList[position]);
	          return convertView;
	      }
	      
	      // The ViewHolder "holds" the individual UI elements
	      // In this case there is only a single TextView
	      private class StoreListViewHolder {
	          TextView label;
	      }
	 
	    }
}
